// Stand-in for the NetEase IM SDK's NotificationAttachment: a team change and the accounts it concerns.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;

public class NotificationAttachment implements MsgAttachment {
    private final NotificationType type;
    public final ArrayList<String> targets;

    public NotificationAttachment(NotificationType type, ArrayList<String> targets) {
        this.type = type;
        this.targets = targets;
    }

    public NotificationType getType() {
        return type;
    }
}
