/*
 * Captures an activity by drawing its decor view into a full-window bitmap, and writes a bitmap to
 * the external storage root as a PNG, returning the file's path.
 */
package com.belrelix.app.pro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of an activity's window, saved as PNG files.
 */
public class ScreenShot {
    private static final String TAG = "ScreenShot";

    static Bitmap takeScreenShot(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Call only after layout: before that the decor view's width or height is 0, and
        // createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }

    static String savePic(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "savePic: " + e.getMessage());
            // The empty string, not null, tells the caller that the write failed.
            return "";
        }
        return file.getAbsolutePath();
    }
}
