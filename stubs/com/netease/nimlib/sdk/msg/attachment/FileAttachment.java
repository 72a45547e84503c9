// Stand-in for the NetEase IM SDK's FileAttachment: a file sent with a message.
package com.netease.nimlib.sdk.msg.attachment;

public class FileAttachment implements MsgAttachment {
    public final String path;
    public final String displayName;

    public FileAttachment(String path, String displayName) {
        this.path = path;
        this.displayName = displayName;
    }
}
