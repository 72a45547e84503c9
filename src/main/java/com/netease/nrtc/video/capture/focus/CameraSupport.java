/*
 * Static camera helpers: the preview format to request, and whether an index names one of the
 * device's cameras.
 */
package com.netease.nrtc.video.capture.focus;

import android.graphics.ImageFormat;
import android.hardware.Camera;

public class CameraSupport {

    /**
     * Android's default camera preview format.
     */
    public static int getDefaultFormat() {
        return ImageFormat.NV21;
    }

    public static boolean isCameraSupported(int cameraIndex) {
        // Valid indexes run from 0 to one less than the camera count; with two cameras, index 2
        // gives false.
        return cameraIndex >= 0 && cameraIndex < Camera.getNumberOfCameras();
    }
}
