/*
 * Holds encoder settings whose rate, channel count and processing flags are fixed once built,
 * while bitrate, the high-bitrate flag, voice activity detection and complexity can be changed
 * afterwards. The factories check the rate and channel count against AudioConfig's tables and
 * return null on a mismatch, so callers must handle null; defaultConfig builds without that check.
 */
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.voice.config.AudioConfig;

import java.util.Arrays;

/**
 * The audio encoder's settings.
 */
public class AudioCodecConfig {
    public final int sampleRate;
    public final int channelCount;
    public final boolean echoCancel;
    public final boolean autoGain;
    /**
     * Starts at 0 and keeps that value until a caller sets it.
     */
    public int bitrate;
    public boolean highBitrate;
    public boolean voiceActivityDetection;
    public int complexity;

    private AudioCodecConfig(int sampleRate, int channelCount, boolean echoCancel, boolean autoGain) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.echoCancel = echoCancel;
        this.autoGain = autoGain;
    }

    /**
     * Null unless the rate and the channel count are among AudioConfig's.
     */
    public static AudioCodecConfig withChannels(int sampleRate, int channelCount, boolean echoCancel, boolean autoGain) {
        // Both values must appear in their tables; for example 16000 Hz with 2 channels is built
        // only if 16000 is in SAMPLE_RATES and 2 is in CHANNEL_COUNTS.
        boolean valid = Arrays.stream(AudioConfig.SAMPLE_RATES).anyMatch(rate -> rate == sampleRate)
                && Arrays.stream(AudioConfig.CHANNEL_COUNTS).anyMatch(count -> count == channelCount);
        return valid ? new AudioCodecConfig(sampleRate, channelCount, echoCancel, autoGain) : null;
    }

    /**
     * Mono.
     */
    public static AudioCodecConfig withDefaultChannels(int sampleRate, boolean echoCancel, boolean autoGain) {
        // Takes the first entry of CHANNEL_COUNTS, so this still returns null when sampleRate is
        // not listed.
        return withChannels(sampleRate, AudioConfig.CHANNEL_COUNTS[0], echoCancel, autoGain);
    }

    /**
     * 16 kHz mono with echo cancelling and automatic gain.
     */
    public static AudioCodecConfig defaultConfig() {
        // Calls the private constructor directly, so no table check applies here.
        return new AudioCodecConfig(16000, 1, true, true);
    }
}
