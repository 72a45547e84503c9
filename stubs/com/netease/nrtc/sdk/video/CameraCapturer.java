// Stand-in for the engine's camera capturer base (a device): no camera here. Only the type that
// BaseCameraCapturer extends.
package com.netease.nrtc.sdk.video;

public abstract class CameraCapturer implements IVideoCapturer {
}
