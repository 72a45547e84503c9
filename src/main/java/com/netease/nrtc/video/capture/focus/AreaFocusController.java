/*
 * Drives tap-to-focus and tap-to-meter on a legacy android.hardware.Camera. focusAt turns a screen
 * point into a camera area through computeFocusRect, which also stores the matching screen-pixel
 * rectangle in focusRect. It applies that area as a focus or metering area and, for focus, starts
 * autoFocus. The callback then reports focusRect to the listener, cancels the one-shot focus and
 * restores continuous-video focus where supported. focusAt does nothing until setCamera has
 * supplied a camera, and after release it returns early because the camera and callback are
 * cleared.
 */
package com.netease.nrtc.video.capture.focus;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.video.capture.BaseCameraCapturer;

import java.util.ArrayList;
import java.util.List;

public class AreaFocusController {
    private String tag = "AreaFocus";
    private Camera camera;
    private Context context;
    private Rect focusRect;
    private Camera.AutoFocusCallback autoFocusCallback;
    private BaseCameraCapturer.FocusAreaListener listener;
    public AreaFocusController(Context context){
        this.context = context;
        autoFocusCallback = (success, camera) -> {
            Trace.info(tag, "Camera AreaFocus success:" + success + " Rect: " + focusRect);
            if (listener != null)
                listener.onFocusArea(success ? focusRect : null);
            try {
                // Cancels the finished one-shot focus and switches back to continuous-video focus
                // when the camera lists that mode; if it is not listed, the parameters are set
                // back unchanged.
                camera.cancelAutoFocus();
                camera.autoFocus(null);
                Camera.Parameters parameters = camera.getParameters();
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    Trace.info(tag, "set focus mode continuous-video");
                }
                this.camera.setParameters(parameters);
            } catch (Exception e) {
                Trace.error(tag, "Camera AreaFocus reset FOCUS_MODE_CONTINUOUS_VIDEO failed:" + e.getMessage());
            }
        };
    }

    public void setCamera(Camera camera){
        this.camera = camera;
    }

    public void release(){
        context = null;
        camera = null;
        autoFocusCallback = null;
        listener = null;
    }

    /**
     * size is the side of the area both in the camera's -1000..1000 space and, for focusRect, in
     * screen pixels; with metering true only the metering area is set and no autofocus runs.
     */
    public void focusAt(float x, float y, int size,boolean metering) {
        if (camera == null || autoFocusCallback == null) return;

        try {
            Rect meteringRect = computeFocusRect(x, y, 1F, size);

            Camera.Parameters params = camera.getParameters();

            if (!metering) { //【关闭连续自动聚焦】
                camera.cancelAutoFocus();

                Rect rect = computeFocusRect(x, y, 1F, size);
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // Without focus-area support the method returns before setParameters, so the auto
                // mode is never applied and no focus starts, though continuous focus has already
                // been cancelled.
                if (params.getMaxNumFocusAreas() <= 0) {
                    return;
                }

                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(rect, 1000));

                params.setFocusAreas(areas);
            }

            if (params.getMaxNumMeteringAreas() > 0 && metering) { //【测光】
                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(meteringRect, 1000));
                params.setMeteringAreas(areas);
            }

            // A rejected parameter set is logged but does not stop the autofocus call below.
            try {
                camera.setParameters(params);
            }catch (Exception e){
                Trace.error(tag,"focusArea failed: "+e.getMessage());
            }

            if (!metering) { //【开始自动聚焦】
                camera.autoFocus(autoFocusCallback);
            }
        } catch (Exception e) {
            Trace.warn(tag, "Camera AreaFocus failed:" + e.getMessage());
        }
    }

    private int getDisplayRotation() {
        if (context == null) return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    /**
     * For a 1080x1920 display at ROTATION_0, a tap at (540, 960) with size 200 maps to camera
     * point (0, 0) and returns Rect(-100, -100, 100, 100), while focusRect becomes (440, 860, 640,
     * 1060).
     */
    private Rect computeFocusRect(float x, float y, float ratio, int size) {
        if (context == null) return null;

        int focusAreaSize = Float.valueOf(size * ratio).intValue();

        int angle = getDisplayRotation();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        focusRect = new Rect(
                Math.round((x - size / 2)),
                Math.round((y - size / 2)),
                Math.round((size / 2 + x)),
                Math.round((size / 2 + y)));

        int focusX = 0;
        int focusY = 0;
        // Scales the screen point into the camera's -1000..1000 range; ROTATION_90 flips both axes
        // and ROTATION_270 flips only x.
        switch (angle) {
            case Surface.ROTATION_90:
                focusX = (int) (-x / width * 2000 + 1000);
                focusY = (int) (-y / height * 2000 + 1000);
                break;
            case Surface.ROTATION_270:
                focusX = (int) (-x / width * 2000 + 1000);
                focusY = (int) (y / height * 2000 - 1000);
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180: {
                focusX = (int) (x / width * 2000 - 1000);
                focusY = (int) (y / height * 2000 - 1000);
                break;
            }
        }

        // The area is transposed: y gives the left edge, x the top edge
        float focusLeft = focusY - focusAreaSize / 2;
        float focusTop = focusX - focusAreaSize / 2;
        // Left and top are clamped first and right and bottom are then clipped at 1000, so near an
        // edge the area shrinks instead of shifting: camera y 950 with size 200 gives left 850 and
        // right 1000.
        focusLeft = clamp((int) focusLeft, -1000, 1000);
        focusTop = clamp((int) focusTop, -1000, 1000);

        float focusRight = focusLeft + focusAreaSize;
        if (focusRight > 1000) {
            focusRight = 1000;
        } else if (focusRight < -1000) {
            focusRight = -1000;
        }

        float focusBottom = focusTop + focusAreaSize;
        if (focusBottom > 1000) {
            focusBottom = 1000;
        } else if (focusBottom < -1000) {
            focusBottom = -1000;
        }

        RectF rectF = new RectF(focusLeft, focusTop, focusRight, focusBottom);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
