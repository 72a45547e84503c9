// Stand-in for the NetEase IM SDK's LoginSyncStatus: the in-process server has nothing to sync, so a
// sign-in reports the sync completed.
package com.netease.nimlib.sdk.auth.constant;

public enum LoginSyncStatus {
    SYNC_COMPLETED
}
