/*
 * Process-wide on/off switches for echo cancelling, noise suppression and automatic gain, kept
 * twice: once for the engine's own processing and once for the device's effects. Each flag is a
 * separate volatile field read and written on its own, with no lock tying them together, so a
 * reader can see some of several changes before the rest.
 */
package com.netease.nrtc.voice.device;

/**
 * Which audio effects are on: the engine's own (on by default) and the device's (off by default).
 */
public class AudioEffects {
    private static volatile boolean echoCancel = true;
    private static volatile boolean noiseSuppress = true;
    private static volatile boolean autoGain = true;
    /**
     * The three device flags start false; setting one changes only the field, and nothing in this
     * class applies it to the audio device.
     */
    private static volatile boolean hwEchoCancel;
    private static volatile boolean hwNoiseSuppress;
    private static volatile boolean hwAutoGain;

    public static boolean isEchoCancelEnabled() {
        return echoCancel;
    }

    public static boolean isNoiseSuppressEnabled() {
        return noiseSuppress;
    }

    public static boolean isAutoGainEnabled() {
        return autoGain;
    }

    /**
     * A plain volatile write: a reader on another thread sees the new value on its next read.
     */
    public static void setEchoCancelEnabled(boolean enabled) {
        echoCancel = enabled;
    }

    public static void setNoiseSuppressEnabled(boolean enabled) {
        noiseSuppress = enabled;
    }

    public static void setAutoGainEnabled(boolean enabled) {
        autoGain = enabled;
    }

    public static boolean isHwEchoCancelEnabled() {
        return hwEchoCancel;
    }

    public static boolean isHwNoiseSuppressEnabled() {
        return hwNoiseSuppress;
    }

    public static boolean isHwAutoGainEnabled() {
        return hwAutoGain;
    }

    /**
     * The device setters follow a different order from their getters, but each one writes only its
     * own flag.
     */
    public static void setHwNoiseSuppressEnabled(boolean enabled) {
        hwNoiseSuppress = enabled;
    }

    public static void setHwEchoCancelEnabled(boolean enabled) {
        hwEchoCancel = enabled;
    }

    public static void setHwAutoGainEnabled(boolean enabled) {
        hwAutoGain = enabled;
    }
}
