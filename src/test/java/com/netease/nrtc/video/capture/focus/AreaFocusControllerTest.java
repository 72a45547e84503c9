/*
 * Checks how AreaFocusController turns a tap on a 1000x2000 display into a camera focus or
 * metering rectangle in the -1000..1000 area space for each display rotation, and how it switches
 * focus modes around an auto-focus run. setUp fakes the display size and the camera's capabilities
 * through Robolectric shadows, and writes the parameters back with setParameters so the controller
 * sees them.
 */
package com.netease.nrtc.video.capture.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AreaFocusControllerTest {
    private Camera camera;
    private AreaFocusController controller;

    @Before
    public void setUp() {
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setWidth(1000);
        shadowOf(display).setHeight(2000);
        camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setMaxNumFocusAreas(1);
        shadowOf(params).setMaxNumMeteringAreas(1);
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.setParameters(params);
        controller = new AreaFocusController(RuntimeEnvironment.getApplication());
        controller.setCamera(camera);
    }

    /**
     * Sets the display rotation, focuses with a size of 200 and returns the single focus rectangle
     * written to the camera.
     */
    private Rect focusAt(int rotation, float x, float y) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        controller.focusAt(x, y, 200, false);
        return camera.getParameters().getFocusAreas().get(0).rect;
    }

    @Test
    public void focusAreaFollowsEachRotationAndIsClamped() {
        // At rotation 0, the tap (250, 500) lies a quarter of the way along each side, which is
        // -500 in area space, so a 200-wide box spans -600..-400. Rotation 180 gives the same box,
        // 90 negates both axes, and 270 negates only y.
        assertEquals(new Rect(-600, -600, -400, -400), focusAt(Surface.ROTATION_0, 250, 500));
        assertEquals(new Rect(-600, -600, -400, -400), focusAt(Surface.ROTATION_180, 250, 500));
        assertEquals(new Rect(400, 400, 600, 600), focusAt(Surface.ROTATION_90, 250, 500));
        assertEquals(new Rect(-600, 400, -400, 600), focusAt(Surface.ROTATION_270, 250, 500));
        // At the far corner the centre is 1000, so the box is cut to 900..1000 and is only 100
        // wide. At the origin the box is shifted to start at -1000 and stays 200 wide.
        assertEquals(new Rect(900, 900, 1000, 1000), focusAt(Surface.ROTATION_0, 1000, 2000));
        assertEquals(new Rect(-1000, -1000, -800, -800), focusAt(Surface.ROTATION_0, 0, 0));
        // A focus request sets auto mode and starts auto-focus; once the callback reports success,
        // the mode changes to continuous video.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
    }

    @Test
    public void meteringSetsOnlyTheMeteringArea() {
        // The same tap at rotation 0 with the metering flag set writes only the -600..-400
        // metering box: focus areas stay null and no auto-focus starts.
        controller.focusAt(250, 500, 200, true);
        assertEquals(new Rect(-600, -600, -400, -400), camera.getParameters().getMeteringAreas().get(0).rect);
        assertEquals(null, camera.getParameters().getFocusAreas());
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }
}
