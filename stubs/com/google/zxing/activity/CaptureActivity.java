// Stand-in for the ZXing capture screen (an Android library module, not served): the device
// camera is replaced by the image file that the system property "capture.image" names. The image
// is decoded with ZXing core; a code found returns RESULT_OK with its text under
// "qr_scan_result", anything else RESULT_CANCELED.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("capture.image", "");
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            Log.e("CaptureActivity", "no camera image at capture.image=" + path);
            setResult(RESULT_CANCELED);
        } else {
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            try {
                String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", text));
            } catch (Exception e) {
                Log.e("CaptureActivity", "no code in " + path);
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
