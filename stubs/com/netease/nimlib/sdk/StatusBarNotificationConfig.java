// Stand-in for the NetEase IM SDK's StatusBarNotificationConfig: how incoming messages are notified.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public int notificationSmallIconId;
}
