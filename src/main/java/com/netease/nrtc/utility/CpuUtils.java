package com.netease.nrtc.utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuUtils {

    /**
     * 1 (weakest) to 10, from the number of cores and the highest clock of the first core.
     */
    public static int getCpuLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        int level = cores >= 8 ? 6 : cores >= 4 ? 4 : cores >= 2 ? 2 : 1;
        long mhz = maxFrequencyKhz() / 1000;
        level += mhz >= 2400 ? 4 : mhz >= 2000 ? 3 : mhz >= 1500 ? 2 : mhz >= 1000 ? 1 : 0;
        return Math.min(level, 10);
    }

    // 0 when the clock can't be read
    private static long maxFrequencyKhz() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
