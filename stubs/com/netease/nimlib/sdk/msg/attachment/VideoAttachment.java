// Stand-in for the NetEase IM SDK's VideoAttachment: the thumbnail is kept beside the video file.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class VideoAttachment extends FileAttachment {
    public final long duration;
    public final int width;
    public final int height;

    public VideoAttachment(String path, long duration, int width, int height, String displayName) {
        super(path, displayName);
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public String getThumbPathForSave() {
        return path + ".jpg";
    }

    public String getThumbPath() {
        return new File(getThumbPathForSave()).exists() ? getThumbPathForSave() : null;
    }
}
