package com.belrelix.app.pro.nim.avchat;

/**
 * Whether a one-to-one call is on: set when a call screen opens, cleared when its call ends.
 */
public class AVChatProfile {
    private static AVChatProfile instance;
    private boolean isAVChatting;

    public static AVChatProfile getInstance() {
        if (instance == null) {
            instance = new AVChatProfile();
        }
        return instance;
    }

    public boolean isAVChatting() {
        return isAVChatting;
    }

    public void setAVChatting(boolean chatting) {
        isAVChatting = chatting;
    }
}
