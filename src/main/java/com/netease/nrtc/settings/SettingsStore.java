package com.netease.nrtc.settings;

import com.netease.nrtc.compat.convert.CompatManager;
import com.netease.nrtc.compatcore.CompatKeys;

/**
 * The compat settings in force: answers from the compat items of the manager it is given.
 */
public class SettingsStore {

    private static volatile CompatManager manager;

    public static void setManager(CompatManager compatManager) {
        manager = compatManager;
    }

    public static boolean contains(CompatKeys key) {
        CompatManager current = manager;
        return current != null && current.contains(key.key);
    }

    public static Object get(CompatKeys key) {
        CompatManager current = manager;
        return current == null ? null : current.find(key.key);
    }
}
