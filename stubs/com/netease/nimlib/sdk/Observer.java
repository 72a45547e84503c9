// Stand-in for the NetEase IM SDK's Observer: what a service hands its events to.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
