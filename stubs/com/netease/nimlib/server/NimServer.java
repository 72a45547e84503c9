// Stand-in for the NetEase IM cloud, which can't be reached here: an in-process server keeping the
// accounts' profiles, each account's messages, recent contacts and undelivered custom notifications,
// the teams, and the live calls and rooms. A device reaches it through a NimConnection.
package com.netease.nimlib.server;

import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NimServer {
    private static NimServer instance;

    /** The device each account is signed in on. */
    public final Map<String, NimConnection> online = new HashMap<>();
    /** The parties of each live call or room, by chat id. */
    public final Map<Long, Set<String>> chats = new HashMap<>();
    /** Open rooms: name to chat id. */
    public final Map<String, Long> rooms = new HashMap<>();
    final Map<String, NimUserInfo> users = new HashMap<>();
    final Map<String, Team> teams = new HashMap<>();
    final Map<String, List<IMMessage>> messages = new HashMap<>();
    private final Map<String, Map<String, RecentContact>> recents = new HashMap<>();
    private final Map<String, List<CustomNotification>> undelivered = new HashMap<>();
    private long lastTime;
    private long lastId;

    public static NimServer get() {
        if (instance == null) {
            instance = new NimServer();
        }
        return instance;
    }

    /** The server's clock: every stamp is later than the one before. */
    long time() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    public long nextId() {
        return ++lastId;
    }

    List<IMMessage> messages(String account) {
        return messages.computeIfAbsent(account, k -> new ArrayList<>());
    }

    Map<String, RecentContact> recents(String account) {
        return recents.computeIfAbsent(account, k -> new HashMap<>());
    }

    List<CustomNotification> undelivered(String account) {
        return undelivered.computeIfAbsent(account, k -> new ArrayList<>());
    }
}
