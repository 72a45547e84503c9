/*
 * Checks DisplayUtils' rotation lookups, frame buffer sizes for each format code, scaling types by
 * index, and size adjustment for each mode. It runs under Robolectric so the default display's
 * rotation can be set.
 */
package com.netease.nrtc.utility.display;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

import com.netease.nrtc.base.Size;
import com.netease.nrtc.video.render.RenderCommon.ScalingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    private static void assertSize(int width, int height, Size size) {
        assertEquals(width + "x" + height, size.getWidth() + "x" + size.getHeight());
    }

    @Test
    public void rotationBufferSizeScalingAndAdjustedSize() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(270, DisplayUtils.getScreenRotationDegrees(RuntimeEnvironment.getApplication()));
        // Rotation index 1 maps to 90 degrees, and index 4 falls back to 0.
        assertEquals(90, DisplayUtils.rotationToDegrees(1));
        assertEquals(0, DisplayUtils.rotationToDegrees(4));

        // 640x480 is 307200 pixels, and the byte counts follow the code: 13 gives 1.5 bytes per
        // pixel (460800), 9 gives 2, 3 gives 3, 15 gives 4, and code 4 gives 0.
        assertEquals(460800, DisplayUtils.frameBufferSize(13, 640, 480));
        // For an odd 3x3 frame, code 1 rounds each chroma side up: 9 luma bytes plus two 2x2
        // planes, 17 in all.
        assertEquals(9 + 2 * 2 * 2, DisplayUtils.frameBufferSize(1, 3, 3));
        assertEquals(614400, DisplayUtils.frameBufferSize(9, 640, 480));
        assertEquals(921600, DisplayUtils.frameBufferSize(3, 640, 480));
        assertEquals(1228800, DisplayUtils.frameBufferSize(15, 640, 480));
        assertEquals(0, DisplayUtils.frameBufferSize(4, 640, 480));

        assertEquals(ScalingType.SCALE_ASPECT_FIT, DisplayUtils.scalingTypeFor(0));
        assertEquals(ScalingType.SCALE_ASPECT_FILL, DisplayUtils.scalingTypeFor(1));
        assertEquals(ScalingType.SCALE_ASPECT_BALANCED, DisplayUtils.scalingTypeFor(9));

        // Mode 0 keeps 1001x703 as it is. Mode 1 turns 1000x700 into 960x540, mode 2 turns
        // 700x1000 into 696x928, and mode 4 gives the shorter side squared. A 3x3 input stays 3x3
        // under mode 1.
        assertSize(1001, 703, DisplayUtils.computeAdjustedSize(1001, 703, 0));
        assertSize(960, 540, DisplayUtils.computeAdjustedSize(1000, 700, 1));
        assertSize(696, 928, DisplayUtils.computeAdjustedSize(700, 1000, 2));
        assertSize(700, 700, DisplayUtils.computeAdjustedSize(1000, 700, 4));
        assertSize(3, 3, DisplayUtils.computeAdjustedSize(3, 3, 1));
    }
}
