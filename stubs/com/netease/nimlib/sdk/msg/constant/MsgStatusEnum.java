// Stand-in for the NetEase IM SDK's MsgStatusEnum.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail
}
