/*
 * Checks AudioConfig's effect switches, its frame duration and stream type with and without
 * low-end mode and a configured audio_mode, and the settings createCodec builds. Every switch the
 * test changes is static, so tearDown sets each back and clears the SettingsStore manager.
 */
package com.netease.nrtc.voice.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.nrtc.compat.Configs;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.settings.SettingsStore;
import com.netease.nrtc.voice.codec.AudioCodecConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioConfigTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void tearDown() {
        SettingsStore.setManager(null);
        EngineConfig.lowEndMode = false;
        AudioConfig.setEchoCancelEnabled(true);
        AudioConfig.setHwNoiseSuppressEnabled(false);
    }

    @Test
    public void effectsModesAndCodec() throws Exception {
        AudioConfig.setEchoCancelEnabled(false);
        AudioConfig.setHwNoiseSuppressEnabled(true);
        assertFalse(AudioConfig.isEchoCancelEnabled());
        assertTrue(AudioConfig.isHwNoiseSuppressEnabled());
        assertTrue(AudioConfig.isAutoGainEnabled());

        // In low-end mode with no config, getFrameDurationMs(false) gives 2 and
        // getStreamType(false) gives 245. With audio_mode 7 configured, both give 7 when passed
        // true.
        EngineConfig.lowEndMode = true;
        assertEquals(2, AudioConfig.getFrameDurationMs(false));
        assertEquals(245, AudioConfig.getStreamType(false));
        SettingsStore.setManager(Configs.manager(dir.getRoot(), "{\"default\":{\"audio_mode\":7}}"));
        assertEquals(7, AudioConfig.getFrameDurationMs(true));
        assertEquals(7, AudioConfig.getStreamType(true));

        // 48 kHz stereo keeps its two channels and 32000 bitrate, the three true flags come
        // through, and complexity is 0.
        AudioCodecConfig stereo = AudioConfig.createCodec(48000, 2, 32000, true, false, true, true);
        assertEquals(2, stereo.channelCount);
        assertEquals(32000, stereo.bitrate);
        assertTrue(stereo.highBitrate && stereo.voiceActivityDetection && stereo.echoCancel);
        assertEquals(0, stereo.complexity);
        // A channel count of 0 becomes 1. The unsupported rate 12345 falls back to 16000, while
        // the bitrate stays 24000.
        assertEquals(1, AudioConfig.createCodec(44100, 0, 24000, false, true, false, false).channelCount);
        AudioCodecConfig fallback = AudioConfig.createCodec(12345, 3, 24000, false, false, false, false);
        assertEquals(16000, fallback.sampleRate);
        assertEquals(24000, fallback.bitrate);
    }
}
