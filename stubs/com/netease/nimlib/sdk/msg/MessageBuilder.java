// Stand-in for the NetEase IM SDK's MessageBuilder: makes messages to send through MsgService.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;

public class MessageBuilder {
    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        IMMessage message = new IMMessage(sessionId, type, msgType);
        message.content = content;
        message.attachment = attachment;
        return message;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return create(sessionId, type, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        return create(sessionId, type, MsgTypeEnum.image, "", new ImageAttachment(file.getPath(), displayName));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        return create(sessionId, type, MsgTypeEnum.audio, "", new AudioAttachment(file.getPath(), duration));
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum type, File file, long duration, int width, int height, String displayName) {
        return create(sessionId, type, MsgTypeEnum.video, "", new VideoAttachment(file.getPath(), duration, width, height, displayName));
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum type, double latitude, double longitude, String address) {
        return create(sessionId, type, MsgTypeEnum.location, address, new LocationAttachment(latitude, longitude, address));
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return create(sessionId, type, MsgTypeEnum.tip, "", null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content, MsgAttachment attachment) {
        return create(sessionId, type, MsgTypeEnum.custom, content, attachment);
    }

    /** Null for a team notification, which only the server sends. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum type) {
        if (message.msgType == MsgTypeEnum.notification) {
            return null;
        }
        IMMessage forward = create(sessionId, type, message.msgType, message.content, message.attachment);
        if (message.remoteExtension != null) {
            forward.remoteExtension = new HashMap<>(message.remoteExtension);
        }
        return forward;
    }

    /** A query anchor: no message, only a session and a time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        IMMessage anchor = create(sessionId, type, null, null, null);
        anchor.uuid = "";
        anchor.time = time;
        return anchor;
    }
}
