// Stand-in for the engine's remote video channels (receivers, decoders, remote renderers): devices
// and renderers are not rebuilt here. It keeps each channel's state and answers with it.
package com.netease.nrtc.video;

import android.content.Context;

import com.netease.nrtc.video.engine.ChannelManager;
import com.netease.nrtc.video.engine.ReceiveStats;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one Channel record per id in a concurrent map. Setters on an id never created, or already
 * destroyed, write to a throwaway blank record and are lost. setupRenderer, registerAvRecording
 * and getReceiveStatistics report such an id as false or null, and takeSnapshot is true only once
 * startRendering and a non-null renderer are both set. Frame counts rise only through feedFrame.
 */
public class ChannelRouter {
    private static class Channel {
        int format;
        boolean rendering, receiving;
        IVideoRender render;
        int frames;
    }

    private final Map<Long, Channel> channels = new ConcurrentHashMap<>();

    public ChannelRouter(Context context, ChannelManager messenger) {
    }

    public void dispose() {
        channels.clear();
    }

    public void createChannel(long channelId, int protocolVer) {
        channels.put(channelId, new Channel());
    }

    public void destroyChannel(long channelId) {
        channels.remove(channelId);
    }

    // a channel not created answers with a blank one
    private Channel get(long channelId) {
        Channel channel = channels.get(channelId);
        return channel != null ? channel : new Channel();
    }

    public void setVideoCodec(long channelId, int format) {
        get(channelId).format = format;
    }

    public void setProtocolVersion(long channelId, int protocolVer) {
    }

    public void startRendering(long channelId) {
        get(channelId).rendering = true;
    }

    public void stopRendering(long channelId) {
        get(channelId).rendering = false;
    }

    public boolean setupRenderer(long channelId, IVideoRender render, boolean mirror, int scalingType) {
        get(channelId).render = render;
        return channels.containsKey(channelId) && render != null;
    }

    public void startReceiving(long channelId) {
        get(channelId).receiving = true;
    }

    public boolean isReceiving(long channelId) {
        return get(channelId).receiving;
    }

    public void stopReceiving(long channelId) {
        get(channelId).receiving = false;
    }

    public void feedFrame(long channelId, int format, byte[] image, int timestamp) {
        get(channelId).frames++;
    }

    public boolean registerAvRecording(long channelId, long conn) {
        return channels.containsKey(channelId);
    }

    public void setDeviceOrientation(int orientation) {
    }

    public void setVideoAutoRotate(boolean autoRotate) {
    }

    public boolean takeSnapshot(long channelId) {
        Channel channel = get(channelId);
        return channel.rendering && channel.render != null;
    }

    public void refreshVideoCodec() {
    }

    public boolean isUsingHwDecoder(long channelId) {
        return get(channelId).format == 4;
    }

    public ReceiveStats getReceiveStatistics(long channelId) {
        return channels.containsKey(channelId) ? new ReceiveStats(get(channelId).frames) : null;
    }

    public void updateSharedEglContext(EglBase.Context context) {
    }
}
