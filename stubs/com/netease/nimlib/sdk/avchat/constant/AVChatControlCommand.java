// Stand-in for the NetEase AV-chat SDK's AVChatControlCommand: commands one side of a call sends the other.
package com.netease.nimlib.sdk.avchat.constant;

public class AVChatControlCommand {
    public static final byte NOTIFY_VIDEO_OFF = 3;
    public static final byte NOTIFY_VIDEO_ON = 4;
    public static final byte SWITCH_AUDIO_TO_VIDEO = 5;
    public static final byte SWITCH_VIDEO_TO_AUDIO = 8;
    public static final byte BUSY = 9;
}
