// Stand-in for the NetEase IM SDK's ImageAttachment.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {
    public ImageAttachment(String path, String displayName) {
        super(path, displayName);
    }
}
