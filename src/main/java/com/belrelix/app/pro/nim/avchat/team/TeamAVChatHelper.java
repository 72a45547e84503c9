package com.belrelix.app.pro.nim.avchat.team;

import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Team calls: whether one is on, and the invitation that CustomNotificationObserver reads.
 */
public class TeamAVChatHelper {
    /** How long an invitation rings; an older one is stale. */
    private static final long RING_TIME = 45 * 1000;
    private static TeamAVChatHelper instance;
    private boolean isTeamAVChatting;

    public static TeamAVChatHelper sharedInstance() {
        if (instance == null) {
            instance = new TeamAVChatHelper();
        }
        return instance;
    }

    public boolean isTeamAVChatting() {
        return isTeamAVChatting;
    }

    public void setTeamAVChatting(boolean chatting) {
        isTeamAVChatting = chatting;
    }

    /**
     * The invitation: room, teamId, members (a JSON array of accounts) and teamName.
     */
    public String buildContent(String roomName, String teamId, List<String> accounts, String teamName) {
        Map<String, Object> content = new HashMap<>();
        content.put("room", roomName);
        content.put("teamId", teamId);
        content.put("members", new JSONArray(accounts));
        content.put("teamName", teamName);
        return new JSONObject(content).toString();
    }

    /**
     * True when the invitation was sent longer ago than a call rings (it waited for this account on
     * the server).
     */
    public boolean checkOfflineOutTime(CustomNotification notification) {
        return System.currentTimeMillis() - notification.getTime() > RING_TIME;
    }
}
