// Stand-in for the NetEase IM SDK's AuthService: sign-in is a plain stand-in that accepts any
// non-empty account and token.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
