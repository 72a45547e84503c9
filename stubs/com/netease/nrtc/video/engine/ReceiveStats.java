// Stand-in for a remote channel's receive statistics (native decoder counters): here only the
// number of frames fed to the channel.
package com.netease.nrtc.video.engine;

public class ReceiveStats {
    public final int frames;

    public ReceiveStats(int frames) {
        this.frames = frames;
    }
}
