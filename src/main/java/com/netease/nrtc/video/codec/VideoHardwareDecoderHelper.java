package com.netease.nrtc.video.codec;

/**
 * Whether the hardware H.264 decoder is enabled, and whether the device has one.
 */
public class VideoHardwareDecoderHelper {
    private static volatile boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isSupported() {
        return VideoHardwareEncoderHelper.hasHardwareAvcCodec(false);
    }
}
