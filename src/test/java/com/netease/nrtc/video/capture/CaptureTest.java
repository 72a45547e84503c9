/*
 * Checks how CodecSupport chooses a capture size and frame-rate range, CaptureFormat's frame size
 * and equality, and BaseCameraCapturer's format codes and camera-id check. The id check runs
 * against cameras registered through Robolectric's ShadowCamera.
 */
package com.netease.nrtc.video.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.netease.nrtc.base.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void closestStandardSizeAtLeastTheRequestAndClosestFps() {
        Size vga = new Size(640, 480), odd = new Size(800, 600), hd = new Size(1280, 720), fhd = new Size(1920, 1080);
        List<Size> sizes = List.of(vga, odd, hd, fhd);
        // An exact match wins. For 700x500, 800x600 is passed over and 1280x720 is chosen, and
        // when no size is large enough, vga is returned.
        assertSame(hd, CodecSupport.findClosestSize(sizes, 1280, 720));
        assertSame(hd, CodecSupport.findClosestSize(sizes, 700, 500));
        assertSame(vga, CodecSupport.findClosestSize(sizes, 4000, 3000));

        CaptureFormat.FpsRange fixed15 = new CaptureFormat.FpsRange(15000, 15000);
        CaptureFormat.FpsRange upTo30 = new CaptureFormat.FpsRange(15000, 30000);
        CaptureFormat.FpsRange fixed30 = new CaptureFormat.FpsRange(30000, 30000);
        // Ranges are in thousandths of a frame per second (15000 is 15). A fixed range equal to
        // the request beats the wider 15-30 range, and a request of 0 or an empty list gives null.
        assertSame(fixed30, CodecSupport.findClosestFpsRange(List.of(fixed15, upTo30, fixed30), 30));
        assertSame(fixed15, CodecSupport.findClosestFpsRange(List.of(fixed15, upTo30, fixed30), 15));
        assertNull(CodecSupport.findClosestFpsRange(List.of(fixed30), 0));
        assertNull(CodecSupport.findClosestFpsRange(Collections.emptyList(), 15));

        // The frame size is 640 x 480 x 1.5 = 460800, and two formats with equal fields compare
        // equal even with separate FpsRange instances.
        assertEquals(460800, new CaptureFormat(640, 480, upTo30).getFrameSize());
        assertEquals(new CaptureFormat(640, 480, upTo30), new CaptureFormat(640, 480, new CaptureFormat.FpsRange(15000, 30000)));
    }

    @Test
    public void formatMapAndCameraSupport() {
        // NV21 maps to 13, YUY2 to 9, YUV_420_888 to 1, and JPEG to 0.
        assertEquals(13, BaseCameraCapturer.convertFormat(ImageFormat.NV21));
        assertEquals(9, BaseCameraCapturer.convertFormat(ImageFormat.YUY2));
        assertEquals(1, BaseCameraCapturer.convertFormat(ImageFormat.YUV_420_888));
        assertEquals(0, BaseCameraCapturer.convertFormat(ImageFormat.JPEG));

        // Only camera 0 is registered, so id "1" is rejected, and the non-numeric "front" gives
        // false rather than an exception.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertTrue(BaseCameraCapturer.isCameraSupported("0"));
        assertFalse(BaseCameraCapturer.isCameraSupported("1"));
        assertFalse(BaseCameraCapturer.isCameraSupported("front"));
    }
}
