// Stand-in for the NetEase IM SDK's RecentContact: a session's latest message and unread count, as the
// in-process server keeps them per account.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public class RecentContact {
    public final String contactId;
    public final SessionTypeEnum sessionType;
    public String fromAccount;
    public MsgTypeEnum msgType;
    public String content;
    public String recentMessageId;
    /**
     * Read as fields only: the SDK's RecentContact has getTime() and getUnreadCount(), which this
     * stub lacks.
     */
    public long time;
    public int unreadCount;
    public MsgAttachment attachment;
    private Map<String, Object> extension;

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
