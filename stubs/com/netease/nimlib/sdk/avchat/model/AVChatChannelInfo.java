// Stand-in for the NetEase AV-chat SDK's AVChatChannelInfo: the answer to a created room.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatChannelInfo {
}
