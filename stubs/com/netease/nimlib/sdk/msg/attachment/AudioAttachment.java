// Stand-in for the NetEase IM SDK's AudioAttachment.
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment extends FileAttachment {
    public final long duration;

    public AudioAttachment(String path, long duration) {
        super(path, null);
        this.duration = duration;
    }
}
