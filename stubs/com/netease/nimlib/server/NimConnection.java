// Stand-in for the NetEase IM SDK's client: one device's connection to the in-process NimServer,
// serving the SDK's services from the server's state. Observers and callbacks run on the main thread.
// Sign-in is a plain stand-in: any non-empty account and token is accepted.
package com.netease.nimlib.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class NimConnection implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, LuceneService,
        TeamService, TeamServiceObserver, UserService {
    private static final int NOTIFICATION_ID = 0x4e494d;
    private final Context context;
    private final SDKOptions options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<Observer<Object>>> observers = new HashMap<>();
    /** Messages notified since a chat was last opened: the notification's tap hands them on. */
    private final ArrayList<IMMessage> notified = new ArrayList<>();
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType;
    /** The account last signed in here; its messages stay readable while offline. */
    public String account;
    public final AVChatManager avChat = new AVChatManager(this);

    public NimConnection(Context context, SDKOptions options) {
        this.context = context;
        this.options = options;
    }

    @SuppressWarnings("unchecked")
    public void observe(String event, Observer<?> observer, boolean register) {
        List<Observer<Object>> list = observers.computeIfAbsent(event, k -> new ArrayList<>());
        if (register) {
            list.add((Observer<Object>) observer);
        } else {
            list.remove(observer);
        }
    }

    public void fire(String event, Object value) {
        for (Observer<Object> observer : observers.getOrDefault(event, Collections.emptyList())) {
            handler.post(() -> observer.onEvent(value));
        }
    }

    private boolean online() {
        return account != null && NimServer.get().online.get(account) == this;
    }

    // AuthService, AuthServiceObserver

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new InvocationFuture<>(401, null);
        }
        NimServer server = NimServer.get();
        logout();
        fire("status", StatusCode.LOGINING);
        NimConnection other = server.online.put(info.getAccount(), this);
        if (other != null) {
            other.fire("status", StatusCode.KICKOUT);
        }
        account = info.getAccount();
        server.users.putIfAbsent(account, new NimUserInfo(account, account, ""));
        fire("status", StatusCode.LOGINED);
        fire("sync", LoginSyncStatus.SYNC_COMPLETED);
        for (CustomNotification notification : server.undelivered(account)) {
            fire("custom", notification);
        }
        server.undelivered(account).clear();
        return new InvocationFuture<>(200, info);
    }

    @Override
    public void logout() {
        if (online()) {
            NimServer.get().online.remove(account);
        }
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe("status", observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        observe("sync", observer, register);
    }

    // MsgService

    @Override
    public void sendMessage(IMMessage message, boolean resend) {
        message.fromAccount = account;
        message.time = NimServer.get().time();
        message.status = online() ? MsgStatusEnum.success : MsgStatusEnum.fail;
        store(account, message);
        fire("msgStatus", message);
        fire("recent", Collections.singletonList(recent(account, message, false)));
        if (message.status == MsgStatusEnum.success) {
            String sessionId = message.sessionType == SessionTypeEnum.P2P ? account : message.sessionId;
            for (String to : recipients(message.sessionId, message.sessionType)) {
                receive(to, copy(message, sessionId));
            }
        }
    }

    @Override
    public void saveMessageToLocal(IMMessage message, boolean notify) {
        message.fromAccount = account;
        message.time = NimServer.get().time();
        message.status = MsgStatusEnum.success;
        store(account, message);
        RecentContact recent = recent(account, message, false);
        if (notify) {
            fire("recent", Collections.singletonList(recent));
        }
    }

    @Override
    public void deleteChattingHistory(IMMessage message) {
        NimServer.get().messages(account).removeIf(m -> m.uuid.equals(message.uuid));
    }

    @Override
    public void clearUnreadCount(String sessionId, SessionTypeEnum type) {
        RecentContact recent = NimServer.get().recents(account).get(key(sessionId, type));
        if (recent != null) {
            recent.unreadCount = 0;
            fire("recent", Collections.singletonList(recent));
        }
    }

    @Override
    public void setChattingAccount(String sessionId, SessionTypeEnum type) {
        chattingAccount = sessionId;
        chattingType = type;
        notified.clear();
    }

    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        NimConnection device = NimServer.get().online.get(sessionId);
        if (device != null) {
            device.fire("receipt", Collections.singletonList(new MessageReceipt(account, message.time)));
        }
        return new InvocationFuture<>(200, null);
    }

    @Override
    public void deleteRecentContact2(String sessionId, SessionTypeEnum type) {
        RecentContact recent = NimServer.get().recents(account).remove(key(sessionId, type));
        if (recent != null) {
            fire("recentDeleted", recent);
        }
    }

    /** Takes the message back from every account that holds it. */
    @Override
    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        // The SDK also tells the other side through observeRevokeMessage; here no event reaches
        // any device.
        for (List<IMMessage> list : NimServer.get().messages.values()) {
            list.removeIf(m -> m.uuid.equals(message.uuid));
        }
        return new InvocationFuture<>(200, null);
    }

    @Override
    public void clearChattingHistory(String sessionId, SessionTypeEnum type) {
        NimServer.get().messages(account).removeIf(m -> m.sessionId.equals(sessionId) && m.sessionType == type);
    }

    @Override
    public void clearMsgDatabase(boolean clearRecent) {
        NimServer.get().messages(account).clear();
        if (clearRecent) {
            NimServer.get().recents(account).clear();
        }
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> found = history(anchor, direction, limit);
        if (!asc) {
            Collections.reverse(found);
        }
        return new InvocationFuture<>(200, found);
    }

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : NimServer.get().messages(account)) {
            if (uuids.contains(message.uuid)) {
                found.add(message);
            }
        }
        return found;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> recents = new ArrayList<>(NimServer.get().recents(account).values());
        recents.sort((a, b) -> Long.compare(b.time, a.time));
        return new InvocationFuture<>(200, recents);
    }

    /** Older messages kept in the server's history (enableHistory), oldest first. */
    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        List<IMMessage> found = history(anchor, QueryDirectionEnum.QUERY_OLD, limit);
        found.removeIf(m -> m.config != null && !m.config.enableHistory);
        return new InvocationFuture<>(200, found);
    }

    /** One record per hit in the session, newest first. */
    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchSession(String keyword, SessionTypeEnum type, String sessionId) {
        return new InvocationFuture<>(200, records(hits(keyword, type, sessionId)));
    }

    @Override
    public InvocationFuture<Void> deleteRoamingRecentContact(String sessionId, SessionTypeEnum type) {
        NimServer.get().recents(account).remove(key(sessionId, type));
        return new InvocationFuture<>(200, null);
    }

    @Override
    public void updateRecent(RecentContact recent) {
        NimServer.get().recents(account).put(key(recent.contactId, recent.sessionType), recent);
    }

    @Override
    public void updateIMMessage(IMMessage message) {
        store(account, message);
    }

    /** Kept for an offline account unless sent to online users only. */
    @Override
    public void sendCustomNotification(CustomNotification notification) {
        NimServer server = NimServer.get();
        notification.fromAccount = account;
        notification.time = server.time();
        for (String to : recipients(notification.sessionId, notification.sessionType)) {
            NimConnection device = server.online.get(to);
            if (device != null) {
                device.fire("custom", notification);
            } else if (!notification.sendToOnlineUserOnly) {
                server.undelivered(to).add(notification);
            }
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int count = 0;
        for (RecentContact recent : NimServer.get().recents(account).values()) {
            count += recent.unreadCount;
        }
        return count;
    }

    // MsgServiceObserve

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe("msgStatus", observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe("receive", observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe("recent", observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        observe("receipt", observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        observe("recentDeleted", observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe("custom", observer, register);
    }

    // LuceneService

    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchAllSession(String keyword, int limit) {
        Map<String, MsgIndexRecord> sessions = new LinkedHashMap<>();
        for (IMMessage message : hits(keyword, null, null)) {
            String key = key(message.sessionId, message.sessionType);
            MsgIndexRecord record = sessions.get(key);
            if (record != null) {
                record.count++;
            } else if (sessions.size() < limit) {
                sessions.put(key, new MsgIndexRecord(message, 1));
            }
        }
        return new InvocationFuture<>(200, new ArrayList<>(sessions.values()));
    }

    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchSessionPage(String keyword, SessionTypeEnum type, String sessionId, int pageIndex, int pageSize) {
        List<IMMessage> found = hits(keyword, type, sessionId);
        int from = Math.min(pageIndex * pageSize, found.size());
        return new InvocationFuture<>(200, records(found.subList(from, Math.min(from + pageSize, found.size()))));
    }

    // TeamService, TeamServiceObserver

    @Override
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type, String postscript, List<String> members) {
        NimServer server = NimServer.get();
        Team team = new Team(String.valueOf(server.nextId()), (String) fields.get(TeamFieldEnum.Name), type);
        server.teams.put(team.getId(), team);
        team.members.add(new TeamMember(team.getId(), account));
        invite(team, members);
        return new InvocationFuture<>(200, new CreateTeamResult(team));
    }

    @Override
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        return onTeam(teamId, team -> {
            invite(team, accounts);
            return new InvocationFuture<>(200, accounts);
        });
    }

    @Override
    public InvocationFuture<Void> removeMembers(String teamId, List<String> accounts) {
        return onTeam(teamId, team -> {
            announce(team, NotificationType.KickMember, accounts);
            team.members.removeIf(member -> accounts.contains(member.account));
            return new InvocationFuture<>(200, null);
        });
    }

    @Override
    public InvocationFuture<Void> quitTeam(String teamId) {
        return onTeam(teamId, team -> {
            announce(team, NotificationType.LeaveTeam, Collections.singletonList(account));
            team.members.removeIf(member -> member.account.equals(account));
            return new InvocationFuture<>(200, null);
        });
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        return onTeam(teamId, team -> new InvocationFuture<>(200, new ArrayList<>(team.members)));
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        return NimServer.get().teams.get(teamId);
    }

    /** Name is the only field known (any other fails with 400); every member online hears of the change. */
    @Override
    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        return onTeam(teamId, team -> {
            if (field != TeamFieldEnum.Name) {
                return new InvocationFuture<>(400, null);
            }
            team.name = (String) value;
            for (TeamMember member : team.members) {
                NimConnection device = NimServer.get().online.get(member.account);
                if (device != null) {
                    device.fire("team", Collections.singletonList(team));
                }
            }
            return new InvocationFuture<>(200, null);
        });
    }

    @Override
    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        return onTeam(teamId, team -> {
            member(team, account).mute = notifyType == TeamMessageNotifyTypeEnum.Mute;
            return new InvocationFuture<>(200, null);
        });
    }

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        observe("team", observer, register);
    }

    // UserService

    @Override
    public NimUserInfo getUserInfo(String account) {
        return NimServer.get().users.get(account);
    }

    // The server's part

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    /** The call on the team that the server holds under teamId, or a failure with 404 when it holds none. */
    private static <T> InvocationFuture<T> onTeam(String teamId, Function<Team, InvocationFuture<T>> call) {
        Team team = NimServer.get().teams.get(teamId);
        return team == null ? new InvocationFuture<>(404, null) : call.apply(team);
    }

    private static TeamMember member(Team team, String account) {
        for (TeamMember member : team.members) {
            if (member.account.equals(account)) {
                return member;
            }
        }
        return null;
    }

    private static void store(String owner, IMMessage message) {
        List<IMMessage> messages = NimServer.get().messages(owner);
        messages.removeIf(m -> m.uuid.equals(message.uuid));
        messages.add(message);
    }

    /** The owner's copy of a message: a P2P session is named by the other side. */
    private static IMMessage copy(IMMessage message, String sessionId) {
        IMMessage copy = new IMMessage(sessionId, message.sessionType, message.msgType);
        copy.uuid = message.uuid;
        copy.fromAccount = message.fromAccount;
        copy.content = message.content;
        copy.time = message.time;
        copy.status = message.status;
        copy.attachment = message.attachment;
        copy.config = message.config;
        copy.memberPushOption = message.memberPushOption;
        if (message.remoteExtension != null) {
            copy.remoteExtension = new HashMap<>(message.remoteExtension);
        }
        return copy;
    }

    private static RecentContact recent(String owner, IMMessage message, boolean unread) {
        RecentContact recent = NimServer.get().recents(owner).computeIfAbsent(key(message.sessionId, message.sessionType),
                k -> new RecentContact(message.sessionId, message.sessionType));
        recent.fromAccount = message.fromAccount;
        recent.msgType = message.msgType;
        recent.content = message.content;
        recent.recentMessageId = message.uuid;
        recent.time = message.time;
        recent.attachment = message.attachment;
        if (unread) {
            recent.unreadCount++;
        }
        return recent;
    }

    /** Stores the owner's copy and tells the owner's device, if online. */
    private static void receive(String owner, IMMessage message) {
        store(owner, message);
        NimConnection device = NimServer.get().online.get(owner);
        boolean chatting = device != null && message.sessionId.equals(device.chattingAccount) && message.sessionType == device.chattingType;
        boolean unread = !chatting && message.msgType != MsgTypeEnum.notification
                && (message.config == null || message.config.enableUnreadCount);
        RecentContact recent = recent(owner, message, unread);
        if (device != null) {
            device.fire("receive", Collections.singletonList(message));
            device.fire("recent", Collections.singletonList(recent));
            if (!chatting) {
                device.notifyStatusBar(message);
            }
        }
    }

    private List<String> recipients(String sessionId, SessionTypeEnum type) {
        List<String> to = new ArrayList<>();
        if (type == SessionTypeEnum.P2P) {
            to.add(sessionId);
        } else {
            for (TeamMember member : NimServer.get().teams.get(sessionId).members) {
                if (!member.account.equals(account)) {
                    to.add(member.account);
                }
            }
        }
        return to;
    }

    private List<IMMessage> history(IMMessage anchor, QueryDirectionEnum direction, int limit) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : NimServer.get().messages(account)) {
            if (message.sessionId.equals(anchor.sessionId) && message.sessionType == anchor.sessionType
                    && (old ? message.time < anchor.time : message.time > anchor.time)) {
                found.add(message);
            }
        }
        found.sort((a, b) -> Long.compare(a.time, b.time));
        int size = found.size();
        return new ArrayList<>(old ? found.subList(Math.max(0, size - limit), size) : found.subList(0, Math.min(limit, size)));
    }

    /** Messages whose text holds the keyword, in one session or (sessionId null) in all, newest first. */
    private List<IMMessage> hits(String keyword, SessionTypeEnum type, String sessionId) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : NimServer.get().messages(account)) {
            if (message.content != null && message.content.contains(keyword)
                    && (sessionId == null || message.sessionId.equals(sessionId) && message.sessionType == type)) {
                found.add(message);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        return found;
    }

    private static List<MsgIndexRecord> records(List<IMMessage> messages) {
        List<MsgIndexRecord> records = new ArrayList<>();
        for (IMMessage message : messages) {
            records.add(new MsgIndexRecord(message, 1));
        }
        return records;
    }

    private void invite(Team team, List<String> accounts) {
        for (String invited : accounts) {
            if (member(team, invited) == null) {
                team.members.add(new TeamMember(team.getId(), invited));
            }
        }
        announce(team, NotificationType.InviteMember, accounts);
    }

    /** A team notification from this account to every member, this account included. */
    private void announce(Team team, NotificationType type, List<String> targets) {
        IMMessage message = new IMMessage(team.getId(), SessionTypeEnum.Team, MsgTypeEnum.notification);
        message.fromAccount = account;
        message.time = NimServer.get().time();
        message.status = MsgStatusEnum.success;
        message.attachment = new NotificationAttachment(type, new ArrayList<>(targets));
        for (TeamMember member : team.members) {
            receive(member.account, copy(message, team.getId()));
        }
    }

    /**
     * Posts the message unless pushes are off for it or its team is muted (members on its force-push
     * list still get it); the tap opens the configured entrance activity with the messages notified so far.
     */
    private void notifyStatusBar(IMMessage message) {
        MemberPushOption push = message.memberPushOption;
        boolean forced = push != null && push.forcePushList.contains(account);
        if (options == null || options.statusBarNotificationConfig == null || message.msgType == MsgTypeEnum.notification
                || message.config != null && !message.config.enablePush
                || !forced && message.sessionType == SessionTypeEnum.Team && member(NimServer.get().teams.get(message.sessionId), account).mute) {
            return;
        }
        notified.add(message);
        Intent intent = new Intent(context, options.statusBarNotificationConfig.notificationEntrance)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(notified));
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(options.statusBarNotificationConfig.notificationSmallIconId)
                .setContentTitle(NimServer.get().users.get(message.fromAccount).getName())
                .setContentText(forced ? push.forcePushContent : message.content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
