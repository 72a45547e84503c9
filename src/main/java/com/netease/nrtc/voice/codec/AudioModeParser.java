package com.netease.nrtc.voice.codec;

public class AudioModeParser {

    /**
     * A configured audio mode is its number as text.
     */
    public static int parse(String mode) {
        return Integer.parseInt(mode.trim());
    }
}
