// Stand-in for the NetEase IM SDK's UserService: profiles as the in-process server keeps them.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public interface UserService {
    /** Null for an account the server does not know. */
    NimUserInfo getUserInfo(String account);
}
