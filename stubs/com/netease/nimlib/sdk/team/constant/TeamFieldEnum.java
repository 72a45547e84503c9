// Stand-in for the NetEase IM SDK's TeamFieldEnum: the team fields the app sets.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name(1);

    private final int value;

    TeamFieldEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TeamFieldEnum typeOfValue(int value) {
        for (TeamFieldEnum field : values()) {
            if (field.value == value) {
                return field;
            }
        }
        return null;
    }
}
