/*
 * Tests the recent-session list that Qt gets: the extensions it carries, the unread count, moving
 * a session to the top, local and remote deletes, and leaving a team. updateRecentSession reports
 * changes as they happen, while allRecentSessions reports the whole list through
 * appendRecentContact; contacts() turns either list into contact ids.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recent sessions. */
@SuppressWarnings("unchecked")
public class SessionsTest extends ImTest {

    private static List<String> contacts(Object[] args) {
        List<String> contacts = new ArrayList<>();
        for (RecentContact recent : (List<RecentContact>) args[0]) {
            contacts.add(recent.getContactId());
        }
        return contacts;
    }

    @Test
    public void recentSessionsCarryRealContentExtensionsAndUnread() {
        signIn();
        NIMManager.instance().sendCustomMessage("carol", 0, "card", "1", "{\"url\":\"http://x\"}");
        device("bob").sendMessage(MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "a b"), false);
        idle();
        RecentContact updated = ((List<RecentContact>) Qt.last("updateRecentSession")[0]).get(0);
        // Bob's text reaches the recent entry as URL-encoded realContent, "a b" becoming "a%20b".
        assertEquals("a%20b", updated.getExtension().get("realContent"));
        // Only bob's message counts as unread; alice's own card to carol does not.
        assertEquals(1, Qt.last("setTotalUnreadCount")[0]);

        NIMManager.instance().allRecentSessions();
        idle();
        List<RecentContact> recents = (List<RecentContact>) Qt.last("appendRecentContact")[0];
        // Bob's session is listed before carol's, since his message came later.
        assertEquals(Arrays.asList("bob", "carol"), contacts(Qt.last("appendRecentContact")));
        assertEquals("a%20b", recents.get(0).getExtension().get("realContent"));
        // The custom message's JSON fields show up in carol's recent extension.
        assertEquals("http://x", recents.get(1).getExtension().get("url"));
    }

    @Test
    public void moveToTopAndDelete() {
        signIn();
        NIMManager nim = NIMManager.instance();
        nim.sendTextMessage("carol", 0, "hi", new ArrayList<>());
        device("bob").sendMessage(MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "yo"), false);
        idle();

        nim.moveSessionToTop("carol", 0, true);
        idle();
        // Moving to the top sets "move_session_to_top" to "1" on carol's entry.
        assertEquals("1", ((List<RecentContact>) Qt.last("updateRecentSession")[0]).get(0).getExtension().get("move_session_to_top"));
        nim.allRecentSessions();
        idle();
        // Carol is still at index 1 in the full list, after bob.
        assertEquals("1", ((List<RecentContact>) Qt.last("appendRecentContact")[0]).get(1).getExtension().get("move_session_to_top"));

        // After bob's local delete and this remote delete with types {0, 1}, the unread count is 0
        // and only carol remains; the remote delete with {0} alone then removes her.
        nim.deleteRecentSession("bob", 0);
        nim.deleteRemoteSessions(new ArrayList<>(Arrays.asList("carol")), new int[] {0, 1});
        nim.allRecentSessions();
        idle();
        assertEquals(0, Qt.last("setTotalUnreadCount")[0]);
        assertEquals(Arrays.asList("carol"), contacts(Qt.last("appendRecentContact")));
        nim.deleteRemoteSessions(new ArrayList<>(Arrays.asList("carol")), new int[] {0});
        nim.allRecentSessions();
        idle();
        assertTrue(contacts(Qt.last("appendRecentContact")).isEmpty());
    }

    @Test
    public void ownLeaveTeamGoesToQuitTeam() {
        signIn();
        device("bob");
        NIMManager.instance().createTeam("crew", new ArrayList<>(Arrays.asList("bob")), 0, "alice", "", false);
        idle();
        String teamId = ((Team) Qt.last("createTeamSuccess")[0]).getId();
        Qt.calls.clear();

        // Leaving her own team reports quitTeam with the team id, sends no message list and
        // reports an empty recent-session update.
        NIMManager.instance().quitTeam(teamId);
        idle();
        assertEquals(Arrays.asList(teamId), Qt.values("quitTeam"));
        assertTrue(Qt.args("appendKMessageList").isEmpty());
        assertTrue(contacts(Qt.last("updateRecentSession")).isEmpty());
    }
}
