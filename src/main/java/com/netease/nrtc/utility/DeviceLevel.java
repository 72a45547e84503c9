package com.netease.nrtc.utility;

public class DeviceLevel {

    /**
     * 1 (weakest) to 5: the CPU level in steps of two.
     */
    public static int get() {
        return (CpuUtils.getCpuLevel() + 1) / 2;
    }
}
