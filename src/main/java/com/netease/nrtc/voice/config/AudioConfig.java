/*
 * Gathers audio settings in static helpers. The software and hardware echo-cancel, noise-suppress
 * and auto-gain switches pass straight through to AudioEffects. Frame duration, stream type and
 * codec settings are derived from a stored audio-mode setting, the engine's low-end flag and the
 * device level. In both getters a stored audio mode takes precedence, then the low-end flag, then
 * the device level.
 */
package com.netease.nrtc.voice.config;

import com.netease.nrtc.compatcore.CompatKeys;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.settings.SettingsStore;
import com.netease.nrtc.utility.DeviceLevel;
import com.netease.nrtc.voice.codec.AudioCodecConfig;
import com.netease.nrtc.voice.codec.AudioModeParser;
import com.netease.nrtc.voice.device.AudioEffects;

public class AudioConfig {
    public static final int[] CHANNEL_COUNTS = {1, 2};
    public static final int[] SAMPLE_RATES = {8000, 16000, 32000, 44100, 48000};

    public static boolean isEchoCancelEnabled() {
        return AudioEffects.isEchoCancelEnabled();
    }

    public static boolean isNoiseSuppressEnabled() {
        return AudioEffects.isNoiseSuppressEnabled();
    }

    public static boolean isAutoGainEnabled() {
        return AudioEffects.isAutoGainEnabled();
    }

    public static void setEchoCancelEnabled(boolean enabled) {
        AudioEffects.setEchoCancelEnabled(enabled);
    }

    public static void setNoiseSuppressEnabled(boolean enabled) {
        AudioEffects.setNoiseSuppressEnabled(enabled);
    }

    public static void setAutoGainEnabled(boolean enabled) {
        AudioEffects.setAutoGainEnabled(enabled);
    }

    public static boolean isHwEchoCancelEnabled() {
        return AudioEffects.isHwEchoCancelEnabled();
    }

    public static boolean isHwNoiseSuppressEnabled() {
        return AudioEffects.isHwNoiseSuppressEnabled();
    }

    public static boolean isHwAutoGainEnabled() {
        return AudioEffects.isHwAutoGainEnabled();
    }

    public static void setHwNoiseSuppressEnabled(boolean enabled) {
        AudioEffects.setHwNoiseSuppressEnabled(enabled);
    }

    public static void setHwEchoCancelEnabled(boolean enabled) {
        AudioEffects.setHwEchoCancelEnabled(enabled);
    }

    public static void setHwAutoGainEnabled(boolean enabled) {
        AudioEffects.setHwAutoGainEnabled(enabled);
    }

    public static int getFrameDurationMs(boolean isDownSampling) {
        // The starting value of 2 is kept when low-end mode is on, or when downsampling on a
        // level-1 device.
        int frameDurationMs = 2;
        if (SettingsStore.contains(CompatKeys.AUDIO_MODE)) {
            // A stored audio mode overrides every other input, so in that case this returns the
            // same parsed value as getStreamType.
            frameDurationMs = AudioModeParser.parse((String) SettingsStore.get(CompatKeys.AUDIO_MODE));
        } else if (!EngineConfig.lowEndMode) {
            if (isDownSampling) {
                switch (DeviceLevel.get()) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        frameDurationMs = 5;
                        break;
                    default:
                        frameDurationMs = 4;
                        break;
                }
            } else {
                // Without downsampling the values are parsed from string literals: level 1 gives
                // 25, level 2 gives 52, and any other level 452.
                switch (DeviceLevel.get()) {
                    case 1:
                        frameDurationMs = Integer.parseInt("25");
                        break;
                    case 2:
                        frameDurationMs = Integer.parseInt("52");
                        break;
                    default:
                        frameDurationMs = Integer.parseInt("452");
                        break;
                }
            }
        }
        return frameDurationMs;
    }

    /**
     * Follows the same precedence as getFrameDurationMs, but low-end mode yields its own value of
     * 245 instead of a kept default, and downsampling on a level-1 device sets 2 explicitly.
     */
    public static int getStreamType(boolean isDownSampling) {
        int streamType;
        if (SettingsStore.contains(CompatKeys.AUDIO_MODE)) {
            streamType = AudioModeParser.parse((String) SettingsStore.get(CompatKeys.AUDIO_MODE));
        } else if (EngineConfig.lowEndMode) {
            streamType = Integer.parseInt("245");
        } else if (isDownSampling) {
            switch (DeviceLevel.get()) {
                case 1:
                    streamType = 2;
                    break;
                case 2:
                case 3:
                    streamType = 5;
                    break;
                default:
                    streamType = 4;
                    break;
            }
        } else {
            switch (DeviceLevel.get()) {
                case 1:
                    streamType = Integer.parseInt("25");
                    break;
                case 2:
                    streamType = Integer.parseInt("52");
                    break;
                default:
                    streamType = Integer.parseInt("452");
                    break;
            }
        }
        return streamType;
    }

    public static AudioCodecConfig createCodec(int sampleRate, int channelCount, int bps, boolean echoCancel, boolean autoGain, boolean highBitrate, boolean voiceActivityDetection) {
        AudioCodecConfig codec;
        // A positive channel count is passed on as given; zero or a negative count leaves the
        // channel choice to AudioCodecConfig's default.
        if (channelCount > 0) {
            codec = AudioCodecConfig.withChannels(sampleRate, channelCount, echoCancel, autoGain);
        } else {
            codec = AudioCodecConfig.withDefaultChannels(sampleRate, echoCancel, autoGain);
        }
        // Either factory may return null; the default config is then used, so the fields below are
        // always set on a real object.
        if (codec == null) {
            codec = AudioCodecConfig.defaultConfig();
        }
        codec.bitrate = bps;
        codec.highBitrate = highBitrate;
        codec.voiceActivityDetection = voiceActivityDetection;
        // Complexity drops with device level: level 1 gives 0, level 2 gives 1, levels 3 to 5 give
        // 3, and any other level gives 5.
        switch (DeviceLevel.get()) {
            case 1:
                codec.complexity = 0;
                break;
            case 2:
                codec.complexity = 1;
                break;
            case 3:
            case 4:
            case 5:
                codec.complexity = 3;
                break;
            default:
                codec.complexity = 5;
                break;
        }
        // This runs after the level switch, so low-end mode forces complexity 0 whatever the
        // device level; a level-4 device in low-end mode ends at 0, not 3.
        if (EngineConfig.lowEndMode) {
            codec.complexity = 0;
        }
        return codec;
    }
}
