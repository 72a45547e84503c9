package com.netease.nrtc.engine.rawapi;

public interface IRtcEngine {

    /**
     * This engine's version code; configs cached by another version are fetched again.
     */
    static int versionCode() {
        return 1;
    }
}
