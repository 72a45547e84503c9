package com.netease.nrtc.video;

/**
 * One encoded video frame and its header fields.
 */
public class EncodedFrame {
    public byte[] data;
    public int dataLen;
    public long timestamp;
    public int width;
    public int height;
    public byte frameType;
    public byte codecType;
    public byte layerId;
    public int sequence;
    public int rotation; // degrees
}
