/*
 * Keeps a process-wide switch for the hardware H.264 encoder and probes the codec list for a
 * vendor AVC codec. The decoder helper calls the same probe with encoder set to false. The flag is
 * volatile, so a write on one thread is seen by later reads on others.
 */
package com.netease.nrtc.video.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Arrays;

/**
 * Whether the hardware H.264 encoder is enabled, and whether the device has one.
 */
public class VideoHardwareEncoderHelper {
    /**
     * Starts false, so hardware encoding stays off until enable is called.
     */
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
        return hasHardwareAvcCodec(true);
    }

    // Android's own codecs are software ones
    static boolean hasHardwareAvcCodec(boolean encoder) {
        // Returns at the first codec that matches; the list is rebuilt on each call.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            String name = info.getName();
            // A codec counts only if its direction matches the request, neither software prefix
            // starts its name, and it lists video/avc.
            if (info.isEncoder() == encoder && !name.startsWith("OMX.google.") && !name.startsWith("c2.android.")
                    && Arrays.asList(info.getSupportedTypes()).contains("video/avc")) {
                return true;
            }
        }
        return false;
    }
}
