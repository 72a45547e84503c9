/*
 * Robolectric shadows, registered by ImTest's @Config, that replace the native Qt callbacks of
 * NIMManager, NIMServiceListenerManager, CustomNotificationObserver and NIMAudioManager with
 * recorders. Each shadow method passes the callback name, then its arguments, to record, which
 * appends them to the shared static calls list in call order. args, values and last filter that
 * list by name. The list is emptied only by ImTest.restart and by tests that want to check later
 * calls alone.
 */
package com.belrelix.app.pro.nim;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Qt's side of the IM classes: records each native callback with its arguments. */
public class Qt {
    /**
     * Each entry is {name, arg1, arg2, ...}, kept in the order the callbacks ran.
     */
    static final List<Object[]> calls = new ArrayList<>();

    static void record(Object... call) {
        calls.add(call);
    }

    /** The arguments of each call of the named callback, in order. */
    static List<Object[]> args(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                // Dropping the name puts the callback's first argument at index 0, so
                // record("setTotalUnreadCount", 1) yields {1}.
                found.add(Arrays.copyOfRange(call, 1, call.length));
            }
        }
        return found;
    }

    /** The first argument of each call of the named callback, in order. */
    static List<Object> values(String name) {
        List<Object> values = new ArrayList<>();
        for (Object[] args : args(name)) {
            values.add(args[0]);
        }
        return values;
    }

    /**
     * Returns null when the callback never ran, so callers that index the result directly then
     * throw NullPointerException.
     */
    static Object[] last(String name) {
        List<Object[]> found = args(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    @Implements(NIMManager.class)
    public static class Manager {
        @Implementation
        protected void appendKMessage(IMMessage message) {
            record("appendKMessage", message);
        }

        @Implementation
        protected void appendKMessageList(List<IMMessage> messages, boolean isAppend) {
            // Copies the list, so later changes to the caller's list cannot alter what was
            // recorded; the other shadows keep the list object they were given.
            record("appendKMessageList", new ArrayList<>(messages), isAppend);
        }

        @Implementation
        protected void appendRecentContact(List<RecentContact> recents) {
            record("appendRecentContact", recents);
        }

        @Implementation
        protected void appendTeamMembers(List<TeamMember> members, boolean isSorted) {
            record("appendTeamMembers", members, isSorted);
        }

        @Implementation
        protected void createTeamSuccess(Team team, String account, String happyTip, boolean isPopSession) {
            record("createTeamSuccess", team, account, happyTip, isPopSession);
        }

        @Implementation
        protected void teamAddMembersSuccess(String teamId, ArrayList<String> accounts) {
            record("teamAddMembersSuccess", teamId, accounts);
        }

        @Implementation
        protected void teamNameChanged(String teamId, String teamName) {
            record("teamNameChanged", teamId, teamName);
        }

        @Implementation
        protected void appendMsgIndexRecord(List<MsgIndexRecord> records, boolean isSorted) {
            record("appendMsgIndexRecord", records, isSorted);
        }
    }

    @Implements(NIMServiceListenerManager.class)
    public static class Listener {
        @Implementation
        protected void updateMsg(IMMessage message) {
            // The status is read at call time, so later changes to the same message object do not
            // change what was recorded; tests read it at index 1 of Qt.args.
            record("updateMsg", message, message.getStatus());
        }

        @Implementation
        protected void setMsgReceipt(List<MessageReceipt> receipts) {
            record("setMsgReceipt", receipts);
        }

        @Implementation
        protected void setTotalUnreadCount(int count) {
            record("setTotalUnreadCount", count);
        }

        @Implementation
        protected void setNimIsAutoLogin(boolean autoLogin) {
            record("setNimIsAutoLogin", autoLogin);
        }

        @Implementation
        protected void setLoginSyncDataStatus(int type) {
            record("setLoginSyncDataStatus", type);
        }

        @Implementation
        protected void updateRecentSession(List<RecentContact> recents) {
            record("updateRecentSession", recents);
        }

        @Implementation
        protected void updateTeamInfo(List<Team> teams) {
            record("updateTeamInfo", teams);
        }

        @Implementation
        protected void kick(int type) {
            record("kick", type);
        }

        @Implementation
        protected void quitTeam(String sessionId) {
            record("quitTeam", sessionId);
        }
    }

    @Implements(CustomNotificationObserver.class)
    public static class Custom {
        @Implementation
        protected void setCustomMessage(String message) {
            record("setCustomMessage", message);
        }
    }

    @Implements(NIMAudioManager.class)
    public static class Audio {
        @Implementation
        protected void setIsPlayingAudio(boolean isPlaying, String messageId) {
            record("setIsPlayingAudio", isPlaying, messageId);
        }

        @Implementation
        protected void audioRecordComplete(String audioPath, int audioLength) {
            record("audioRecordComplete", audioPath, audioLength);
        }
    }
}
