/*
 * Takes one VideoEngine through its whole life. Calls made before create have no effect or fail;
 * after create, local channel 1 and remote channel 7 are set up for sending, receiving, capture,
 * rendering and snapshots; dispose then stops both channels. In this sequence a snapshot of
 * channel 7 fails until rendering has started for it.
 */
package com.netease.nrtc.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.render.IVideoRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {

    @Test
    public void callsReachThePipelineOrTheirChannelOnlyAfterCreate() {
        VideoEngine engine = new VideoEngine(RuntimeEnvironment.getApplication(), new EngineConfig(), new ChannelManager());
        IVideoRender render = new IVideoRender() { };
        // Before create, startSending and createChannel change nothing, setupCapturer returns
        // -501, renderer setup fails and channel 7 has no statistics; the requested capability
        // still reports a width of 352.
        engine.startSending();
        engine.createChannel(7, 2);
        assertFalse(engine.isSending());
        assertEquals(-501, engine.setupCapturer(new IVideoCapturer() { }));
        assertFalse(engine.setupLocalRenderer(render, 0, false));
        assertNull(engine.getReceiveStatistics(7));
        assertEquals(352, engine.getRequestedCapability().width);

        assertTrue(engine.create());
        engine.setLocalChannel(1);
        engine.createChannel(7, 2);
        engine.startSending();
        assertTrue(engine.isSending());
        // Codec info is set per channel: channel 1 gets 4 with the hardware flag, channel 7 gets 2
        // without it, and the isUsingHw checks read this back.
        engine.setVideoCodecInfo(1, 4, true, false);
        engine.setVideoCodecInfo(7, 2, false, false);
        assertTrue(engine.isUsingHwEncoder());
        assertFalse(engine.isUsingHwDecoder(7));
        engine.startReceiving(7);
        assertTrue(engine.isReceiving(7));
        // Two frames fed to channel 7 with format 13 count as two received frames.
        engine.feedFrame(7, 13, new byte[8], 1);
        engine.feedFrame(7, 13, new byte[8], 2);
        assertEquals(2, engine.getReceiveStatistics(7).frames);
        assertEquals(0, engine.setupCapturer(new IVideoCapturer() { }));
        assertTrue(engine.isUsingExternalCapturer());
        // The preview opens at 640x480 and the camera capability stays 480 high, while
        // setVideoProfile changes only the requested values, here 24 fps.
        engine.startPreview(true, 640, 480, 30);
        engine.setVideoProfile(1280, 720, 24);
        assertTrue(engine.isCapturing());
        assertEquals(480, engine.getCameraCapability().height);
        assertEquals(24, engine.getRequestedCapability().fps);
        assertTrue(engine.setupLocalRenderer(render, 0, true));
        assertTrue(engine.setupRemoteRenderer(render, 7, 0, false));
        engine.startRendering(0);
        assertTrue(engine.takeSnapshot(1));
        assertFalse(engine.takeSnapshot(7));
        engine.startRendering(7);
        assertTrue(engine.takeSnapshot(7));
        engine.setFrameFilterFormat(1);
        assertEquals(1, engine.getFrameFilterFormat());
        engine.setFrontCameraTransportMirror(true);
        assertTrue(engine.isFrontCameraTransportMirror());
        assertFalse(engine.isFrontCameraPreviewMirror());
        // A null shared EGL context is accepted, and the codec level matches
        // selectLevelForMode(false).
        assertTrue(engine.updateSharedEglContext((android.opengl.EGLContext) null));
        assertEquals(CodecSelector.selectLevelForMode(false), engine.getCodecLevel());

        engine.dispose();
        assertFalse(engine.isSending());
        assertFalse(engine.isReceiving(7));
    }
}
