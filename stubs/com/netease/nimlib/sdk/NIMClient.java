// Stand-in for the NetEase IM SDK's NIMClient: this device's connection to the in-process server
// (com.netease.nimlib.server); init signs in the saved account, as the SDK's auto-login does.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.server.NimConnection;

public class NIMClient {
    private static NimConnection connection;

    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NimConnection device = new NimConnection(context, options);
        connection = device;
        if (loginInfo != null) {
            new Handler(Looper.getMainLooper()).post(() -> device.login(loginInfo));
        }
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(connection);
    }
}
