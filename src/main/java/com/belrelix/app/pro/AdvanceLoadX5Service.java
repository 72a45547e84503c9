/*
 * Each start asks QbSdk to set up its environment; the callback logs the flag it receives, sends
 * the init-finished broadcast and stops the service, which cannot be bound.
 */
package com.belrelix.app.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Initialises the document reader's core, then tells OfficeReaderActivity through the
 * com.belrelix.app.pro.X5ViewInitFinished broadcast.
 */
public class AdvanceLoadX5Service extends Service {
    private static final String TAG = "AdvanceLoadX5Service";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Core) {
                Log.i(TAG, "onViewInitFinished: " + x5Core);
                sendBroadcast(new Intent("com.belrelix.app.pro.X5ViewInitFinished"));
                stopSelf();
            }
        });
        // START_NOT_STICKY means that if the process dies before the callback, the system does not
        // restart the service, so no broadcast is sent.
        return START_NOT_STICKY;
    }
}
