// Stand-in for the NetEase IM SDK's MemberPushOption: team members notified with this content even
// when they muted the team.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberPushOption implements Serializable {
    public String forcePushContent;
    public List<String> forcePushList = new ArrayList<>();

    public void setForcePushContent(String forcePushContent) {
        this.forcePushContent = forcePushContent;
    }

    public void setForcePushList(List<String> forcePushList) {
        this.forcePushList = forcePushList;
    }
}
