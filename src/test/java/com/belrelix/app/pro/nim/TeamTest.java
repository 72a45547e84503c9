/*
 * Drives team creation, membership changes, renames and user lookups through the NIMManager
 * singleton, then checks what each call reports by reading Qt.last with a callback name. Every
 * test signs alice in first and calls idle() after acting, before it reads anything. createTeam
 * also opens a second device for bob and keeps it in the bob field, so a test can act as the other
 * member.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.server.NimConnection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Teams and users. */
@SuppressWarnings("unchecked")
public class TeamTest extends ImTest {
    /**
     * Second connection, set only by createTeam, so it stays null in a test that never calls that
     * helper.
     */
    private NimConnection bob;

    /**
     * Collects the accounts, in order, from the first argument of the last appendTeamMembers
     * entry; the unchecked cast relies on that argument being a List of TeamMember.
     */
    private static List<String> members() {
        List<String> accounts = new ArrayList<>();
        for (TeamMember member : (List<TeamMember>) Qt.last("appendTeamMembers")[0]) {
            accounts.add(member.account);
        }
        return accounts;
    }

    /**
     * Creates team crew with bob invited and checks that createTeamSuccess echoes the team name
     * plus the fourth to sixth arguments given ("alice", "welcome", true); returns the new team's
     * id.
     */
    private String createTeam() {
        signIn();
        bob = device("bob");
        NIMManager.instance().createTeam("crew", new ArrayList<>(Arrays.asList("bob")), 0, "alice", "welcome", true);
        idle();
        Object[] created = Qt.last("createTeamSuccess");
        assertEquals(Arrays.asList("crew", "alice", "welcome", true), Arrays.asList(((Team) created[0]).getName(), created[1], created[2], created[3]));
        return ((Team) created[0]).getId();
    }

    @Test
    public void createChangeMembersAndRename() {
        String teamId = createTeam();
        NIMManager nim = NIMManager.instance();
        nim.teamAddMembers(teamId, new ArrayList<>(Arrays.asList("carol")));
        idle();
        // Success carries the team id and the added accounts exactly as they were passed in.
        assertEquals(Arrays.asList(teamId, Arrays.asList("carol")), Arrays.asList(Qt.last("teamAddMembersSuccess")));
        // the membership notification makes alice query the members and name again
        assertEquals(Arrays.asList("alice", "bob", "carol"), members());
        assertEquals(Arrays.asList(teamId, "crew"), Arrays.asList(Qt.last("teamNameChanged")));

        nim.teamRemoveMembers(teamId, new ArrayList<>(Arrays.asList("bob")));
        idle();
        assertEquals(Arrays.asList(teamId, Arrays.asList("bob")), Arrays.asList(Qt.last("teamAddMembersSuccess")));
        assertEquals(Arrays.asList("alice", "carol"), members());

        // A rename through the Name field value must show up in three places: the teamNameChanged
        // callback, the list passed to updateTeamInfo, and the team cached under teamById.
        nim.modifyTeamInfo(teamId, TeamFieldEnum.Name.getValue(), "squad");
        idle();
        assertEquals(Arrays.asList(teamId, "squad"), Arrays.asList(Qt.last("teamNameChanged")));
        assertEquals("squad", ((List<Team>) Qt.last("updateTeamInfo")[0]).get(0).getName());
        assertEquals("squad", nim.teamById(teamId).getName());
    }

    @Test
    public void anotherMemberLeavingIsQueriedAgain() {
        String teamId = createTeam();
        // bob leaves from his own connection, and alice's member list must then shrink to herself
        // alone.
        bob.quitTeam(teamId);
        idle();
        assertEquals(Arrays.asList("alice"), members());
    }

    @Test
    public void userInfoFromTheServersProfiles() {
        signIn();
        // userInfo returns three strings: for alice the first two are her account and the third is
        // empty; an unknown account gives three empty strings rather than null.
        assertEquals(Arrays.asList("alice", "alice", ""), NIMManager.instance().userInfo("alice"));
        assertEquals(Arrays.asList("", "", ""), NIMManager.instance().userInfo("nobody"));
    }
}
