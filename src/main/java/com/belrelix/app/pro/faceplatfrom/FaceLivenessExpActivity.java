/*
 * When the face SDK ends a liveness run, a passed run decodes each base64 entry of the result map
 * into cacheDir/face/<key>.jpg and returns the paths. A later run overwrites files with the same
 * keys. Every status finishes the screen.
 */
package com.belrelix.app.pro.faceplatfrom;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Face liveness through the face SDK: a passed run returns RESULT_OK with "fileList", the paths of
 * the saved face images; any other status (such as a refused licence) returns RESULT_CANCELED.
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {
    private static final String TAG = "FaceLivenessExpActivity";

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        Log.i(TAG, "onLivenessCompletion: " + status + " " + message);
        if (status == FaceStatusEnum.OK) {
            ArrayList<String> fileList = new ArrayList<>();
            File dir = new File(getCacheDir(), "face");
            // mkdirs returns false when the folder already exists; the result is not checked, and
            // a folder that is still missing shows up as failed writes below.
            dir.mkdirs();
            for (Map.Entry<String, String> image : base64ImageMap.entrySet()) {
                File file = new File(dir, image.getKey() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(Base64.decode(image.getValue(), Base64.DEFAULT));
                    // A path is added only after its write succeeds, so an image that fails to
                    // save is left out instead of cancelling the result, and the list can be
                    // empty.
                    fileList.add(file.getAbsolutePath());
                } catch (IOException e) {
                    Log.e(TAG, "save " + file + ": " + e.getMessage());
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("fileList", fileList));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
