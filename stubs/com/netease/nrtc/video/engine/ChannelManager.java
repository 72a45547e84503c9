// Stand-in for the engine's channel messenger (the native session that carries media to and from
// the server): not rebuilt here. Only the type.
package com.netease.nrtc.video.engine;

public class ChannelManager {
}
