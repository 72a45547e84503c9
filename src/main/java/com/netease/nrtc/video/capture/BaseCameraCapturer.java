/*
 * Abstract base for camera capturers. It keeps the mirror flag fixed at construction. It holds the
 * context, texture helper, state listener and callback, which subclasses fill in through
 * initialize before they start and reformat capture through the abstract methods. It also declares
 * the listener interfaces for lifecycle events, errors and focus-area reports, plus static helpers
 * that map image formats and check camera support by numeric device id.
 */
package com.netease.nrtc.video.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.sdk.video.CameraCapturer;
import com.netease.nrtc.video.capture.focus.CameraSupport;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

public abstract class BaseCameraCapturer extends CameraCapturer {
    public interface CaptureStateListener {
        void onStarted();
        void onFailed(String error);
        void onStopped();
        void onSwitched(String device);
        void onWarning(String warning);
    }
    public interface CaptureCallback {
        void onError(String error);
        void onStateChanged(boolean state);
    }
    public interface FocusAreaListener {
        void onFocusArea(Rect rect);
    }
    protected Context context;
    /**
     * Final, so only the constructor sets it; the mirror argument of initialize cannot reassign
     * it.
     */
    protected final boolean mirrored;
    protected SurfaceTextureHelper textureHelper;
    protected CaptureStateListener stateListener;
    protected CaptureCallback callback;

    public BaseCameraCapturer(boolean mirror) {
        this.mirrored = mirror;
    }

    public void onInit(){};

    // Maps an Android image format to the internal format id
    protected static int convertFormat(int format){
        // Any format not listed in the cases falls through to 0.
        int result;
        switch (format){
            case ImageFormat.NV21:
                result = 13;
                break;
            case ImageFormat.YUY2:
                result = 9;
                break;
            case ImageFormat.YUV_420_888:
                result = 1;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * The device name must be a decimal camera index; a non-numeric name, or any exception from
     * the support check, is logged and yields false.
     */
    public static boolean isCameraSupported(String device){
        boolean result;
        try{
            int index = Integer.parseInt(device);
            result = CameraSupport.isCameraSupported(index);
        }catch (Exception e){
            Trace.error("CameraVideoCapturer", "unknown camera");
            result = false;
        }
        return result;
    }

    public abstract void startCapture(int w, int h, int fps);

    public abstract void initialize(Context context, boolean mirror, SurfaceTextureHelper helper, CaptureStateListener listener,  CaptureCallback callback);
    public abstract void changeCaptureFormat(int width, int height, int framerate);
}
