package com.netease.nrtc.video.codec;

public class CodecNames {

    /**
     * The codec id for a configured codec name: 1 software encoder, 2 software decoder,
     * 4 hardware, 5 cloud-managed software encoder. Any other name gives 4, the default choice.
     */
    public static int fromName(String name) {
        switch (name) {
            case "sw_encoder":
                return 1;
            case "sw_decoder":
                return 2;
            case "cloud_encoder":
                return 5;
            default:
                return 4;
        }
    }
}
