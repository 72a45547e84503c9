// Stand-in for the NetEase IM SDK's TeamMember; mute is this member's choice of team notifications.
package com.netease.nimlib.sdk.team.model;

public class TeamMember {
    public final String tid;
    public final String account;
    public boolean mute;

    public TeamMember(String tid, String account) {
        this.tid = tid;
        this.account = account;
    }
}
