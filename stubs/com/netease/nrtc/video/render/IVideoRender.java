// Stand-in for the engine's video renderer interface (a GL view): renderers are not rebuilt here.
// Only the type.
package com.netease.nrtc.video.render;

public interface IVideoRender {
}
