// Stand-in for the NetEase IM SDK's InvocationFuture: the server's answer to a service call, handed to
// its callback on the main thread (code 200 is success).
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {
    private final int code;
    private final T result;

    public InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(RequestCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 200) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        });
    }
}
