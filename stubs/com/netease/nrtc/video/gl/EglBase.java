// Stand-in for the engine's EGL wrapper (GL rendering): renderers are not rebuilt here. Its
// Context only carries the shared EGL context it was made from.
package com.netease.nrtc.video.gl;

public class EglBase {

    public static class Context {
        final Object eglContext;

        Context(Object eglContext) {
            this.eglContext = eglContext;
        }
    }
}
