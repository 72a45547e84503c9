// Stand-in for the engine's local video pipeline (camera capture, encoder, local renderer, sender):
// devices and renderers are not rebuilt here. It keeps what it is told and answers with it.
package com.netease.nrtc.video.pipeline;

import android.content.Context;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.engine.ChannelManager;
import com.netease.nrtc.video.engine.VideoCapability;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;

/**
 * Keeps flags and sizes it is handed and returns them, ignoring most arguments. Requested and
 * camera sizes both start at 352x288 at 15 fps. getRealCapability gives the camera size only
 * between startPreview and stopPreview or dispose, else the requested one. For example,
 * setVideoProfile(640, 480, 30) yields 640x480 at 30 until startPreview(true, 1280, 720, 30) makes
 * it 1280x720.
 */
public class VideoPipeline {
    private boolean rendering, sending, capturing, frameFilter, previewMirror, transportMirror;
    private int codecFormat, frameFilterFormat = 13;
    private IVideoRender render;
    private IVideoCapturer capturer;
    private VideoCapability requested = new VideoCapability(352, 288, 15);
    private VideoCapability camera = requested;

    public static VideoPipeline create(Context context, EngineConfig config, ChannelManager messenger) {
        return new VideoPipeline();
    }

    public void dispose() {
        capturing = false;
        sending = false;
    }

    public void setLocalChannel(long channelId) {
    }

    public void setFixedCropRatio(int ratio) {
    }

    public void forceKeyFrame() {
    }

    public void setEncoderLimits(int width, int height) {
    }

    public void setBitrate(int bitrate, int fps, float scale) {
    }

    public void setVideoCodecInfo(int format, boolean highProfile, boolean skipFrame) {
        codecFormat = format;
    }

    public void setProtocolVersion(int version) {
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public boolean setupRenderer(IVideoRender render, boolean mirror, int scalingType) {
        this.render = render;
        return render != null;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isSending() {
        return sending;
    }

    public void startPreview(boolean frontCamera, int width, int height, int fps) {
        camera = new VideoCapability(width, height, fps);
        capturing = true;
    }

    public int setupCapturer(IVideoCapturer capturer) {
        this.capturer = capturer;
        return 0;
    }

    public boolean isUsingExternalCapturer() {
        return capturer != null;
    }

    public void stopPreview() {
        capturing = false;
    }

    public boolean registerAvRecording(long conn) {
        return true;
    }

    public void setDeviceOrientation(int orientation) {
    }

    public void setCaptureOrientation(int orientation) {
    }

    public boolean takeSnapshot() {
        return rendering && render != null;
    }

    public void refreshVideoCodec() {
    }

    public boolean isUsingHwEncoder() {
        return codecFormat == 4;
    }

    public VideoCapability getRequestedCapability() {
        return requested;
    }

    public VideoCapability getRealCapability() {
        return capturing ? camera : requested;
    }

    public VideoCapability getCameraCapability() {
        return camera;
    }

    public void setVideoProfile(int width, int height, int fps) {
        requested = new VideoCapability(width, height, fps);
    }

    public boolean isCapturing() {
        return capturing;
    }

    public void setFrameFilter(boolean filter) {
        frameFilter = filter;
    }

    public boolean isFrameFilterEnabled() {
        return frameFilter;
    }

    public int getFrameFilterFormat() {
        return frameFilterFormat;
    }

    public void setFrameFilterFormat(int format) {
        frameFilterFormat = format;
    }

    public void setFrontCameraPreviewMirror(boolean mirror) {
        previewMirror = mirror;
    }

    public boolean isFrontCameraPreviewMirror() {
        return previewMirror;
    }

    public void setFrontCameraTransportMirror(boolean mirror) {
        transportMirror = mirror;
    }

    public boolean isFrontCameraTransportMirror() {
        return transportMirror;
    }

    public void updateSharedEglContext(EglBase.Context context) {
    }
}
