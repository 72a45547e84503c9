package com.belrelix.app.pro;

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
    }

    public void addNotifiDataList(List<NotifiData> notifiDataList) {
        JPushManager.instance().addNotifiDataList(notifiDataList);
    }
}
