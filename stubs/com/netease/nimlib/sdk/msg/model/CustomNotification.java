// Stand-in for the NetEase IM SDK's CustomNotification: content the server passes between accounts
// without storing it as a message; the server stamps sender and time.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class CustomNotification {
    public String sessionId;
    public SessionTypeEnum sessionType;
    public String fromAccount;
    public long time;
    public boolean sendToOnlineUserOnly = true;
    private String content;
    private String apnsText;
    private CustomNotificationConfig config = new CustomNotificationConfig();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CustomNotificationConfig getConfig() {
        return config;
    }

    public void setConfig(CustomNotificationConfig config) {
        this.config = config;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * The text is only stored here, because this stub has no getter for it, unlike the SDK's
     * getApnsText.
     */
    public void setApnsText(String apnsText) {
        this.apnsText = apnsText;
    }

    public void setSendToOnlineUserOnly(boolean sendToOnlineUserOnly) {
        this.sendToOnlineUserOnly = sendToOnlineUserOnly;
    }

    public long getTime() {
        return time;
    }
}
