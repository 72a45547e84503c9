// Stand-in for the NetEase IM SDK's NotificationType: the team changes the server announces.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    InviteMember, KickMember, LeaveTeam
}
