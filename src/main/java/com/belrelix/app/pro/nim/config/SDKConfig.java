package com.belrelix.app.pro.nim.config;

import android.content.Context;

import com.belrelix.app.pro.MainActivity;
import com.bjcontinent.app.R;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class SDKConfig {

    /**
     * Incoming messages are notified in the status bar; a tap opens the entrance, MainActivity,
     * with the notified messages.
     */
    public static SDKOptions options(Context context) {
        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationEntrance = MainActivity.class;
        options.statusBarNotificationConfig.notificationSmallIconId = R.drawable.ic_launcher;
        return options;
    }
}
