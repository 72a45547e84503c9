// Stand-in for the NetEase IM SDK's TeamTypeEnum.
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal(0), Advanced(1);

    /**
     * Unlike the SDK's enum, no getValue() exposes this.
     */
    private final int value;

    TeamTypeEnum(int value) {
        this.value = value;
    }

    public static TeamTypeEnum typeOfValue(int value) {
        for (TeamTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
