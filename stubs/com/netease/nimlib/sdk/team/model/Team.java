// Stand-in for the NetEase IM SDK's Team, as the in-process server keeps it with its members.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class Team {
    private final String id;
    public String name;
    public final TeamTypeEnum type;
    public final List<TeamMember> members = new ArrayList<>();

    public Team(String id, String name, TeamTypeEnum type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
