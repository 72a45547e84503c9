// Stand-in for the NetEase IM SDK's StatusCode: the online states the in-process server reports.
package com.netease.nimlib.sdk;

public enum StatusCode {
    LOGINING, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT
}
