// Stand-in for the engine's EGL wrapper (GL rendering): renderers are not rebuilt here. Only the
// types.
package com.netease.nrtc.video.gl;

public class EglBase {

    public static class Context {
    }
}
