// Stand-in for the engine's camera texture helper (GL rendering): only the type.
package com.netease.nrtc.video.gl;

public class SurfaceTextureHelper {
}
