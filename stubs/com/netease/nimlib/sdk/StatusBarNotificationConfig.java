// Stand-in for the NetEase IM SDK's StatusBarNotificationConfig: how incoming messages are notified.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
}
