/*
 * Checks that NetBroadcastReceiver, once registered for connectivity broadcasts on the App
 * application, passes the active network kind to setNetworkState. The QtSide shadow records each
 * value passed. Three broadcasts, for Wi-Fi, then mobile, then no network, must give 1, 0 and -1
 * in that order.
 */
package com.belrelix.app.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetBroadcastReceiverTest.QtSide.class)
public class NetBroadcastReceiverTest {
    /**
     * The recorded states sit in a static list, so they outlast a single receiver instance and can
     * be read after the broadcasts.
     */
    @Implements(NetBroadcastReceiver.class)
    public static class QtSide extends ShadowBroadcastReceiver {
        static final List<Integer> states = new ArrayList<>();

        @Implementation
        protected void setNetworkState(int networkState) {
            states.add(networkState);
        }
    }

    @Test
    public void connectivityBroadcastHandsTheNetworkKindToQt() {
        // The static list survives between tests, so it is emptied first.
        QtSide.states.clear();
        Context app = RuntimeEnvironment.getApplication();
        // The Robolectric application must be App, the class the manifest names.
        assertEquals(App.class, app.getClass());
        app.registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers this broadcast before the active network changes again,
        // so the receiver reads Wi-Fi rather than the next state.
        ShadowLooper.idleMainLooper();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // With no active network at all, the receiver is expected to report -1.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(1, 0, -1), QtSide.states);
    }
}
