package com.netease.nrtc.video.render;

public class RenderCommon {

    /**
     * How a frame fills its view: whole frame, whole view, or in between.
     */
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }
}
