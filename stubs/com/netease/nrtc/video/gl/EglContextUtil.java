// Stand-in for the engine's EGL context helpers (GL rendering): renderers are not rebuilt here.
package com.netease.nrtc.video.gl;

public class EglContextUtil {

    public static EglBase.Context fromEgl10(javax.microedition.khronos.egl.EGLContext context) {
        return new EglBase.Context();
    }

    public static EglBase.Context fromEgl14(android.opengl.EGLContext context) {
        return new EglBase.Context();
    }
}
