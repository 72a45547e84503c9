package com.netease.nrtc.utility.device;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceInfo {

    /**
     * The device's class by its memory: 10 with 3 GB or more, 20 with 1.5 GB or more, else 0.
     */
    public static int getDeviceType(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        long mb = info.totalMem >> 20;
        return mb >= 3072 ? 10 : mb >= 1536 ? 20 : 0;
    }
}
