// Stand-in for the NetEase IM SDK's SDKOptions: with a status-bar config, messages that arrive outside
// the open chat are posted as notifications that open the app's launcher activity.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
