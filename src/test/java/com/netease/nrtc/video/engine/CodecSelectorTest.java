/*
 * Checks CodecSelector's resolution levels and capability lookups, and how it picks encoder and
 * decoder codes from the frame size, the hardware switches, the overrides and the compat settings.
 * The tests change static switches; setUp calls init before each one, and tearDown clears the
 * SettingsStore manager so one test's config does not reach the next.
 */
package com.netease.nrtc.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.netease.nrtc.compat.Configs;
import com.netease.nrtc.settings.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CodecSelectorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CodecSelector.init();
    }

    @After
    public void tearDown() {
        SettingsStore.setManager(null);
    }

    @Test
    public void levelsMapToCapabilities() {
        // Levels rise with size: 176x144 is 1, 640x480 is 4, 1920x1080 is 7, and a zero side
        // throws IllegalArgumentException.
        assertEquals(1, CodecSelector.computeResolutionLevel(176, 144));
        assertEquals(4, CodecSelector.computeResolutionLevel(640, 480));
        assertEquals(7, CodecSelector.computeResolutionLevel(1920, 1080));
        assertThrows(IllegalArgumentException.class, () -> CodecSelector.computeResolutionLevel(0, 480));
        // levelToDefault(4) leads to the 640x480 capability, and capability index 12 is 352 wide.
        VideoCapability vga = CapabilityTable.getCapability(CodecSelector.levelToDefault(4));
        assertEquals(640, vga.width);
        assertEquals(480, vga.height);
        assertEquals(352, CapabilityTable.getCapability(12).width);
        assertEquals(5, CodecSelector.larger(6, 5));
        // 1280x720 maps to ratio index 6, and portrait 480x640 maps to 5.
        assertEquals(6, RatioTable.closestRatioIndex(1280, 720));
        assertEquals(5, RatioTable.closestRatioIndex(480, 640));
    }

    @Test
    public void smallSizesUseSoftwareLargeOnesTheEnabledHardware() {
        // At 320x240 the encoder is 1, or 5 when the last argument is true, and the decoder is 2.
        // At 1280x720 both give 4 while hardware is enabled, and turning hardware off brings them
        // back to 1 and 2.
        assertEquals(1, CodecSelector.selectEncoder(context, 4, 320, 240, false));
        assertEquals(5, CodecSelector.selectEncoder(context, 4, 320, 240, true));
        assertEquals(2, CodecSelector.selectDecoder(4, 320, 240));
        assertEquals(4, CodecSelector.selectEncoder(context, 4, 1280, 720, false));
        assertEquals(4, CodecSelector.selectDecoder(4, 1280, 720));
        CodecSelector.setHwEncoderEnabled(false);
        CodecSelector.setHwDecoderEnabled(false);
        assertEquals(1, CodecSelector.selectEncoder(context, 4, 1280, 720, false));
        assertEquals(2, CodecSelector.selectDecoder(4, 1280, 720));
    }

    @Test
    public void overridesTurnTheHardwareBackOn() {
        CodecSelector.setHwDecoderEnabled(false);
        // With hardware decoding turned off, the two overrides still make 320x240 pick 4 for both
        // encoder and decoder.
        CodecSelector.setDecoderOverride(true);
        CodecSelector.setEncoderOverride(true);
        assertEquals(4, CodecSelector.selectDecoder(4, 320, 240));
        assertEquals(4, CodecSelector.selectEncoder(context, 4, 320, 240, false));
    }

    @Test
    public void configuredCodecsWin() throws Exception {
        // A configured sw_encoder and sw_decoder give 1 and 2 even at 1280x720 with hardware
        // enabled.
        SettingsStore.setManager(Configs.manager(dir.getRoot(),
                "{\"default\":{\"encoder_codec\":\"sw_encoder\",\"decoder_codec\":\"sw_decoder\"}}"));
        assertEquals(1, CodecSelector.selectEncoder(context, 4, 1280, 720, false));
        assertEquals(2, CodecSelector.selectDecoder(4, 1280, 720));
    }

    @Test
    public void configuredHardwareDecoderIsKeptWhileTheDecoderIsEnabled() throws Exception {
        // With decoder_hw set to true, 320x240 decodes with 4 even when the encoder switch is off,
        // but turning the decoder switch off brings it back to 2.
        SettingsStore.setManager(Configs.manager(dir.getRoot(), "{\"default\":{\"decoder_hw\":true}}"));
        CodecSelector.setHwEncoderEnabled(false);
        assertEquals(4, CodecSelector.selectDecoder(4, 320, 240));
        CodecSelector.setHwDecoderEnabled(false);
        CodecSelector.setHwEncoderEnabled(true);
        assertEquals(2, CodecSelector.selectDecoder(4, 320, 240));
    }
}
