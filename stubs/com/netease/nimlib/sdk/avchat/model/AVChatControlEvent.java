// Stand-in for the NetEase AV-chat SDK's AVChatControlEvent: a control command from the other side.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatControlEvent extends AVChatCommonEvent {
    private final byte controlCommand;

    public AVChatControlEvent(long chatId, String account, byte controlCommand) {
        super(chatId, account);
        this.controlCommand = controlCommand;
    }

    public byte getControlCommand() {
        return controlCommand;
    }
}
