// Stand-in for the engine's video capturer interface (a camera or an app's own frame source):
// devices are not rebuilt here. Only the type.
package com.netease.nrtc.sdk.video;

public interface IVideoCapturer {
}
