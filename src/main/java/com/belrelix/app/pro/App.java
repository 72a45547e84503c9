package com.belrelix.app.pro;

import android.app.ActivityManager;
import android.os.Process;

import com.belrelix.app.pro.nim.CustomNotificationObserver;
import com.belrelix.app.pro.nim.NIMAudioManager;
import com.belrelix.app.pro.nim.NIMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

import net.brineza.helper.VPlayApplication;

import java.util.List;

/**
 * The application: wires the app's parts once the process starts.
 */
public class App extends VPlayApplication {
    /** True from the end of MainActivity.onCreate until its onDestroy. */
    public boolean isUILoaded;
    /** True between MainActivity's onResume and onPause. */
    public boolean isForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        JPushManager.instance().init(this);
        NIMManager.instance().init(this, processName());
        NIMManager.instance().initSDK();
        NIMAudioManager.instance().init(this);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new CustomNotificationObserver(this), true);
        NIMManager.instance().registerAVChatIncomingCallObserver();
    }

    public void addNotifiDataList(List<NotifiData> notifiDataList) {
        JPushManager.instance().addNotifiDataList(notifiDataList);
    }

    private String processName() {
        for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return getPackageName();
    }
}
