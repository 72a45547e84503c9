// Stand-in for the NetEase IM SDK's RecordType.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AMR
}
