/*
 * Front door of the video engine: each call is logged, checked against the initialised flag and
 * forwarded to one of two objects. The VideoPipeline handles the local stream, covering capture,
 * preview, encoding and sending. The ChannelRouter handles per-channel receiving, decoding and
 * remote rendering. The constructor builds both, but nothing is forwarded until create sets the
 * flag. dispose clears the flag once, releases both objects and nulls them, after which each
 * guarded call returns its fallback.
 */
package com.netease.nrtc.video.engine;

import android.content.Context;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.ChannelRouter;
import com.netease.nrtc.video.capture.CodecSupport;
import com.netease.nrtc.video.pipeline.VideoPipeline;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.EglContextUtil;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLContext;

public class VideoEngine {

  private static final String TAG = "VideoEngine";

  private VideoPipeline pipeline = null;

  private ChannelRouter channels = null;

  /**
   * Set only by create and cleared only by dispose. It guards every forwarding method except
   * getCodecLevel.
   */
  private AtomicBoolean initialized = new AtomicBoolean(false);

  /**
   * Stays 0 until setLocalChannel runs, so until then channel 0 counts as local for codec,
   * protocol and snapshot routing.
   */
  private long localChannelId;

  public VideoEngine(Context context, EngineConfig config, ChannelManager messenger) {
    pipeline = VideoPipeline.create(context, config, messenger);
    channels = new ChannelRouter(context, messenger);
    Trace.info(TAG, "video engine create");
  }

  public void dispose() {
    // compareAndSet lets only one call do the teardown, and does nothing if create never ran.
    // Because the flag is cleared first, later calls stop at the guard instead of reaching the
    // nulled fields.
    if (initialized.compareAndSet(true, false)) {
      Trace.info(TAG, "vie dispose start");
      pipeline.dispose();
      channels.dispose();
      pipeline = null;
      channels = null;
      Trace.info(TAG, "vie dispose done");
    }
  }

  /**
   * Only sets the flag and always returns true; the pipeline and router already exist from the
   * constructor.
   */
  public boolean create() {
    Trace.info(TAG, "create");
    initialized.set(true);
    return true;
  }

  /**
   * Logs and returns false when uninitialised; callers then return a fallback value or do nothing.
   */
  private boolean isInitialized() {
    if (!initialized.get()) {
      Trace.info(TAG, "vie engine not initialized");
      return false;
    }
    return true;
  }

  public void setLocalChannel(long channelId) {
    Trace.info(TAG, "set local channel :" + channelId);
    if (!isInitialized()) {
      return;
    }
    // Kept here as well, because later calls compare channel ids against it to choose between the
    // pipeline and the router.
    localChannelId = channelId;
    pipeline.setLocalChannel(channelId);
  }

  /**
   * Channels are created only in the router; the local stream is bound separately through
   * setLocalChannel.
   */
  public void createChannel(long channelId, int protocolVer) {
    Trace.info(TAG, "create channel :" + channelId + ",ver " + protocolVer);
    if (!isInitialized()) {
      return;
    }
    channels.createChannel(channelId, protocolVer);
  }

  public void destroyChannel(long channelId) {
    Trace.info(TAG, "destroy channel :" + channelId);
    if (!isInitialized()) {
      return;
    }
    channels.destroyChannel(channelId);
  }

  public void setFixedCropRatio(int ratio) {
    Trace.info(TAG, "set fixed crop ratio :" + ratio);
    if (!isInitialized()) {
      return;
    }
    pipeline.setFixedCropRatio(ratio);
  }

  public void forceKeyFrame() {
    Trace.debug(TAG, "force key frame ");
    if (!isInitialized()) {
      return;
    }
    pipeline.forceKeyFrame();
  }

  public void setEncoderLimits(int width, int height) {
    if (!isInitialized()) {
      return;
    }
    pipeline.setEncoderLimits(width, height);
  }

  public void setBitrate(int bitrate, int fps, float scale) {
    Trace.debug(TAG, "set bitrate: " + bitrate + "bps, fps:" + fps + ", scale:" + scale);
    if (!isInitialized()) {
      return;
    }
    pipeline.setBitrate(bitrate, fps, scale);
  }

  /**
   * The local channel also takes the profile and frame-skip settings, while remote channels take
   * only the format.
   */
  public void setVideoCodecInfo(long channelId, int format, boolean highProfile, boolean skipFrame) {
    Trace.info(TAG, "set video codec info: channel " + channelId + ",format " + format + ",highProfile " + highProfile + ",skipFrame " + skipFrame);
    if (!isInitialized()) {
      return;
    }
    if (channelId == localChannelId) {
      pipeline.setVideoCodecInfo(format, highProfile, skipFrame);
    } else {
      channels.setVideoCodec(channelId, format);
    }
  }

  public void setProtocolVersion(long channelId, int protocolVer) {
    Trace.info(TAG, "set protocol version: channel " + channelId + ",version " + protocolVer);
    if (!isInitialized()) {
      return;
    }
    if (channelId == localChannelId) {
      pipeline.setProtocolVersion(protocolVer);
    } else {
      channels.setProtocolVersion(channelId, protocolVer);
    }
  }

  public void startRendering(long channelId) {
    Trace.info(TAG, "start rending:  " + channelId);
    if (!isInitialized()) {
      return;
    }
    // Channel 0 also means the local stream here, even after a different local id has been set.
    if (channelId == localChannelId || channelId == 0) {
      pipeline.setRendering(true);
    } else {
      channels.startRendering(channelId);
    }
  }

  public void stopRendering(long channelId) {
    Trace.info(TAG, "stop rending:  " + channelId);
    if (!isInitialized()) {
      return;
    }
    if (channelId == localChannelId || channelId == 0) {
      pipeline.setRendering(false);
    } else {
      channels.stopRendering(channelId);
    }
  }

  /**
   * The pipeline takes mirror before scalingType, the reverse of this method's parameter order.
   */
  public boolean setupLocalRenderer(IVideoRender localRender, int scalingType, boolean mirror) {
    Trace.info(TAG, "setup local video renderer");
    if (!isInitialized()) {
      return false;
    }

    return pipeline.setupRenderer(localRender, mirror, scalingType);
  }

  public boolean setupRemoteRenderer(IVideoRender remoteRender, long channelId, int scalingType, boolean mirror) {
    Trace.info(TAG, "setup remote video renderer");
    if (!isInitialized()) {
      return false;
    }

    return channels.setupRenderer(channelId, remoteRender, mirror, scalingType);
  }

  public void startSending() {
    Trace.info(TAG, "start sending");
    if (!isInitialized()) {
      return;
    }

    pipeline.setSending(true);
  }

  public void stopSending() {
    Trace.info(TAG, "stop sending");
    if (!isInitialized()) {
      return;
    }

    pipeline.setSending(false);
  }

  public boolean isSending() {
    Trace.debug(TAG, "sending?");
    if (!isInitialized()) {
      return false;
    }

    return pipeline.isSending();
  }

  public void startReceiving(long channelId) {
    Trace.info(TAG, "start receiving: " + channelId);
    if (!isInitialized()) {
      return;
    }
    channels.startReceiving(channelId);
  }

  public boolean isReceiving(long channelId) {
    Trace.info(TAG, "receiving: " + channelId + "?");
    if (!isInitialized()) {
      return false;
    }
    return channels.isReceiving(channelId);
  }

  public void stopReceiving(long channelId) {
    Trace.info(TAG, "stop receiving: " + channelId);
    if (!isInitialized()) {
      return;
    }
    channels.stopReceiving(channelId);
  }

  public void startPreview(boolean frontCamera, int width, int height, int fps) {
    Trace.info(TAG, "start preview");
    if (!isInitialized()) {
      return;
    }
    pipeline.startPreview(frontCamera, width, height, fps);
  }

  /**
   * Returns -501 when uninitialised, otherwise the pipeline's result code.
   */
  public int setupCapturer(IVideoCapturer capturer) {
    Trace.info(TAG, "setup video capturer");
    if (!isInitialized()) {
      return -501;
    }
    return pipeline.setupCapturer(capturer);
  }

  public boolean isUsingExternalCapturer() {
    Trace.info(TAG, "is using external video capturer?");
    if (!isInitialized()) {
      return false;
    }
    return pipeline.isUsingExternalCapturer();
  }

  public void stopPreview() {
    Trace.info(TAG, "stop preview");
    if (!isInitialized()) {
      return;
    }
    pipeline.stopPreview();
  }

  /**
   * Not logged, unlike most calls here.
   */
  public void feedFrame(long channelId, int format, byte[] image, int timestamp) {
    if (!isInitialized()) {
      return;
    }
    channels.feedFrame(channelId, format, image, timestamp);
  }

  /**
   * Not guarded by the initialised flag, so it answers even before create and after dispose.
   */
  public int getCodecLevel() {
    return CodecSupport.getCodecLevel();
  }

  public boolean registerAvRecording(long channelId, long conn) {
    Trace.info(TAG, "register av recording:" + channelId);
    if (!isInitialized()) {
      return false;
    }

    // Channel 0 registers the local pipeline; unlike the other routing here, the stored local id
    // is not checked.
    if (channelId == 0) {
      return pipeline.registerAvRecording(conn);
    }
    return channels.registerAvRecording(channelId, conn);
  }

  public void setDeviceOrientation(int orientation) {
    Trace.info(TAG, "set device orientation:" + orientation);
    if (!isInitialized()) {
      return;
    }

    // The orientation goes to both the pipeline and the router.
    pipeline.setDeviceOrientation(orientation);
    channels.setDeviceOrientation(orientation);
  }

  public void setCaptureOrientation(int orientation) {
    Trace.info(TAG, "set capture orientation:" + orientation);
    if (!isInitialized()) {
      return;
    }

    pipeline.setCaptureOrientation(orientation);
  }

  public void setVideoAutoRotate(boolean autoRotate) {
    Trace.info(TAG, "set video auto rotate:" + autoRotate);
    if (!isInitialized()) {
      return;
    }
    channels.setVideoAutoRotate(autoRotate);
  }

  public boolean takeSnapshot(long channelId) {
    Trace.info(TAG, "take snapshot:" + channelId);

    if (!isInitialized()) {
      return false;
    }

    // Routed by the stored local id only, so channel 0 goes to the router unless the local id is
    // 0.
    if (channelId == localChannelId) {
      return pipeline.takeSnapshot();
    }
    return channels.takeSnapshot(channelId);
  }

  /**
   * Chooses by flag rather than by channel: true refreshes the pipeline's codec and false
   * refreshes the router's.
   */
  public void refreshVideoCodec(boolean local) {
    Trace.info(TAG, "refresh video codec:" + local);
    if (!isInitialized()) {
      return;
    }
    if (local) {
      pipeline.refreshVideoCodec();
    } else {
      channels.refreshVideoCodec();
    }
  }

  public boolean isUsingHwEncoder() {
    Trace.info(TAG, "is using hw encoder?");
    if (!isInitialized()) {
      return false;
    }

    return pipeline.isUsingHwEncoder();
  }

  public boolean isUsingHwDecoder(long channelId) {
    Trace.info(TAG, "is using hw decoder:" + channelId);
    if (!isInitialized()) {
      return false;
    }

    return channels.isUsingHwDecoder(channelId);
  }

  public VideoCapability getRequestedCapability() {
    Trace.info(TAG, "requested capability");
    if (!isInitialized()) {
      // The uninitialised fallback is 352x288 at 15 fps, the same values as CapabilityTable level
      // 4. The three capability getters share this fallback and build a new instance each time.
      return new VideoCapability(352, 288, 15);
    }
    return pipeline.getRequestedCapability();
  }

  public VideoCapability getRealCapability() {
    Trace.debug(TAG, "real capability");
    if (!isInitialized()) {
      return new VideoCapability(352, 288, 15);
    }
    return pipeline.getRealCapability();
  }

  public VideoCapability getCameraCapability() {
    Trace.debug(TAG, "camera capability");
    if (!isInitialized()) {
      return new VideoCapability(352, 288, 15);
    }
    return pipeline.getCameraCapability();
  }

  public void setVideoProfile(int width, int height, int fps) {
    Trace.info(TAG, "set video profile: " + width + "x" + height + "@" + fps);
    if (!isInitialized()) {
      return;
    }
    pipeline.setVideoProfile(width, height, fps);
  }

  public boolean isCapturing() {
    Trace.info(TAG, "is capturing?");
    if (!isInitialized()) {
      return false;
    }

    return pipeline.isCapturing();
  }

  public void setFrameFilter(boolean filter) {
    Trace.info(TAG, "set frame filter: " + filter);
    if (!isInitialized()) {
      return;
    }

    pipeline.setFrameFilter(filter);
  }

  public boolean isFrameFilterEnabled() {
    Trace.info(TAG, "frame filter?");
    if (!isInitialized()) {
      return false;
    }

    return pipeline.isFrameFilterEnabled();
  }

  public int getFrameFilterFormat() {
    Trace.info(TAG, "frame filter format?");
    if (!isInitialized()) {
      // Fallback format code returned when uninitialised.
      return 13;
    }
    return pipeline.getFrameFilterFormat();
  }

  public void setFrameFilterFormat(int filterFormat) {
    Trace.info(TAG, "set frame filter format:" + filterFormat);
    if (!isInitialized()) {
      return;
    }

    pipeline.setFrameFilterFormat(filterFormat);
  }

  public ReceiveStats getReceiveStatistics(long channelId) {
    Trace.debug(TAG, "get receive channel statistics:" + channelId);
    if (!isInitialized()) {
      // Null when uninitialised, so callers must check the result.
      return null;
    }
    return channels.getReceiveStatistics(channelId);
  }

  public void setFrontCameraPreviewMirror(boolean mirror) {
    Trace.info(TAG, "set front camera preview mirror:" + mirror);
    if (!isInitialized()) {
      return;
    }
    pipeline.setFrontCameraPreviewMirror(mirror);
  }

  public boolean isFrontCameraPreviewMirror() {
    Trace.info(TAG, "is front camera preview mirror?");
    if (!isInitialized()) {
      return false;
    }

    return pipeline.isFrontCameraPreviewMirror();
  }

  public void setFrontCameraTransportMirror(boolean mirror) {
    Trace.info(TAG, "set front camera transport mirror:" + mirror);
    if (!isInitialized()) {
      return;
    }
    pipeline.setFrontCameraTransportMirror(mirror);
  }

  public boolean isFrontCameraTransportMirror() {
    Trace.info(TAG, "is front camera transport mirror?");
    if (!isInitialized()) {
      return false;
    }

    return pipeline.isFrontCameraTransportMirror();
  }

  /**
   * Converts an EGL10 context to the shared EglBase form and pushes it to both the pipeline and
   * the router. A null context passes null to both, and the method returns true whenever
   * initialised.
   */
  public boolean updateSharedEglContext(EGLContext context) {
    Trace.info(TAG, "update shared egl context");
    if (!isInitialized()) {
      return false;
    }

    EglBase.Context sharedContext = null;
    if (context != null) {
      sharedContext = EglContextUtil.fromEgl10(context);
    }

    pipeline.updateSharedEglContext(sharedContext);
    channels.updateSharedEglContext(sharedContext);
    return true;
  }

  /**
   * Same as the EGL10 overload, but for an EGL14 context.
   */
  public boolean updateSharedEglContext(android.opengl.EGLContext context) {
    Trace.info(TAG, "update shared egl context");
    if (!isInitialized()) {
      return false;
    }

    EglBase.Context sharedContext = null;
    if (context != null) {
      sharedContext = EglContextUtil.fromEgl14(context);
    }

    pipeline.updateSharedEglContext(sharedContext);
    channels.updateSharedEglContext(sharedContext);
    return true;
  }
}
