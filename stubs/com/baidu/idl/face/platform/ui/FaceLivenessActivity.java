// Stand-in for the Baidu face SDK's liveness camera screen (the SDK, its camera and its licence are
// not served). It runs no camera: it asks FaceSDKManager for its status, which the licence check
// keeps at Error_LicenseNotValid, and ends the run with that status and no images.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FaceStatusEnum status = FaceSDKManager.getInstance().getInitStatus();
        onLivenessCompletion(status, status.name(), new HashMap<String, String>());
    }

    /** base64ImageMap: the face images of a passed run, by name, as Base64 JPEG. */
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap)
    {
    }
}
