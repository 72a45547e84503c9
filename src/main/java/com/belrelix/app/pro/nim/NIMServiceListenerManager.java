/*
 * Registers observers with the NIM SDK and forwards their events to native methods: online status,
 * message status, incoming messages, recent contacts, read receipts, recent-contact deletion,
 * login sync progress and team updates. initListener stores the context and registers every
 * observer in one pass. It also reports the current isAutoLogin to native code, so setAutoLogin
 * must run before it for the native side to see that value. The isAutoLogin and isLogined fields
 * are shared by the callbacks and decide how a KICKOUT is handled and whether status changes
 * report sync codes. Incoming messages go through NIMManager. Recent contacts are enriched with
 * extension data before being handed on, and each batch is followed by an unread-count refresh.
 */
package com.belrelix.app.pro.nim;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.belrelix.app.pro.nim.config.Preferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMServiceListenerManager {

    private final String TAG = "ServiceListenerManager";

    private Context context;
    /**
     * Created on the first instance() call and reused after that; the private constructor leaves
     * every field at its default.
     */
    private static NIMServiceListenerManager __instance = null;

    /**
     * Set only through setAutoLogin; read by the online-status observer and passed to native code
     * once, in initListener.
     */
    private boolean isAutoLogin;
    /**
     * Becomes true on the first LOGINED status and is never reset in this class; once true, a
     * KICKOUT always leads to kick(1) and never to a re-login.
     */
    private boolean isLogined;

    // Custom broadcast
    public static final String customBroad = "com.belrelix.app.pro.nim.broadcast";

    private NIMServiceListenerManager() {

    }

    public static NIMServiceListenerManager instance() {
        if (__instance == null) {
            __instance = new NIMServiceListenerManager();
        }
        return __instance;
    }

    /*****************************************************************************
     * listener
     *****************************************************************************/
    public void initListener(Context context) {
        Log.d(TAG, "initListener");
        this.context = context;
        setObserveOnlineStatus();
        setObserveMsgStatus();
        setIncomingMessageObserver();
        setRecentContactListener();
        setMessageReceiptObserver();
        setObserveRecentContactDeleted();
        setObserveLoginSyncDataStatus();
        // Native code receives isAutoLogin as it is at this moment; later setAutoLogin calls
        // change only the Java field and do not notify native code again.
        setNimIsAutoLogin(isAutoLogin);
        setObserveTeamUpdate();
    }

    private void setObserveOnlineStatus() {
        Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode statusCode) {
                Log.d(TAG, "User status changed to: " + statusCode);
                // Example: with isAutoLogin true and no LOGINED seen yet, a KICKOUT logs in again
                // using the stored account and token; in any other combination native kick(1)
                // runs.
                if (statusCode == StatusCode.KICKOUT) {
                    if (!isAutoLogin || isLogined) {
                        kick(1);
                    } else {
                        NIMManager.instance().login(Preferences.getUserAccount(), Preferences.getUserToken());
                    }
                } else if (statusCode == StatusCode.KICK_BY_OTHER_CLIENT) {
                    kick(3);
                } else if (statusCode == StatusCode.LOGINED) {
                    isLogined = true;
                    // The codes 8 and 3 match those sent by the login-sync observer, where 8 means
                    // SYNC_COMPLETED and 3 means any other sync status.
                    if(isAutoLogin) setLoginSyncDataStatus(8);
                } else {
                    // Any status not handled above reports 3, but only while auto-login is on.
                    if (isAutoLogin) setLoginSyncDataStatus(3);
                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
    }

    private void setObserveMsgStatus() {
        Log.d(TAG, "setObserveMsgStatus");
        Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage message) {
                Log.d(TAG, "imMessage.getStatus(): " + message.getStatus());
                updateMsg(message);
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, true);
    }

    private void setIncomingMessageObserver() {
        Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> imMessageList) {
                try {
                    // Team notifications are checked first, then every message is converted in
                    // place before the whole list is appended.
                    for (IMMessage message : imMessageList) {
                        if(message.getSessionType() == SessionTypeEnum.Team) {
                            if (message.getMsgType() == MsgTypeEnum.notification) {
                                NotificationAttachment attachment = (NotificationAttachment)message.getAttachment();
                                // The cast assumes team notification messages carry a
                                // NotificationAttachment. When the current account is the one
                                // leaving, the method returns, so no message in this batch is
                                // converted or appended.
                                if(attachment.getType() == NotificationType.LeaveTeam && message.getFromAccount().equals(NIMManager.instance().getAccount())) {
                                    // Own leave notification: skip the whole batch
                                   return;
                                }
                                // Membership changed: re-pull team members and name
                                if(attachment.getType() == NotificationType.LeaveTeam || attachment.getType() ==NotificationType.InviteMember || attachment.getType() == NotificationType.KickMember) {
                                    NIMManager.instance().queryTeamMembers(message.getSessionId(), true);
                                    // If anything in this loop throws, the catch below still
                                    // appends the full list, even if some messages were never
                                    // converted.
                                    Team team = NIMClient.getService(TeamService.class).queryTeamBlock(message.getSessionId());
                                    NIMManager.instance().teamNameChanged(message.getSessionId(), team.getName());
                                }
                            }
                        }
                        NIMManager.instance().convertMessageContent(message);
                    }
                    // The list is appended only after every message in it has gone through
                    // convertMessageContent.
                    NIMManager.instance().appendKMessageList(imMessageList, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallback that keeps the batch from being lost. Messages after the one that
                    // failed go out without conversion.
                    NIMManager.instance().appendKMessageList(imMessageList, true);
                }
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
    }

    private void setRecentContactListener() {
        Observer<List<RecentContact>> messageObserver = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> recentContacts) {
                Log.d(TAG, "RecentContact update");
                List<RecentContact> tmpRecentContactList = new ArrayList<>();
                for (RecentContact recentContact : recentContacts) {
                    // A team notification recording that the current account left the team
                    // triggers native quitTeam for that contact, and the contact is left out of
                    // the list sent to updateRecentSession.
                    if (recentContact.getFromAccount().equals(NIMManager.instance().getAccount())) {
                        if (recentContact.getSessionType() == SessionTypeEnum.Team && recentContact.getMsgType() == MsgTypeEnum.notification) {
                            NotificationAttachment notificationAttachment = (NotificationAttachment) recentContact.getAttachment();
                            Log.d(TAG, "notificationAttachment.getType():" + notificationAttachment.getType());
                            if (notificationAttachment.getType() == NotificationType.LeaveTeam) {
                                quitTeam(recentContact.getContactId());
                                continue;
                            }
                        }
                    }
                    Map<String, Object> extension;
                    // Reuses the contact's own extension map when it has one, so keys already
                    // there are kept.
                    if (recentContact.getExtension() != null) {
                        extension = recentContact.getExtension();
                    } else {
                        extension = new HashMap<>();
                    }
                    // Stores the URI-encoded preview text; for example, content "a b" is stored as
                    // "a%20b".
                    extension.put("realContent", Uri.encode(recentContact.getContent()));
                    Log.d(TAG, "recentContact.getContent():" + recentContact.getContent());
                    // For team text messages and for all custom messages, the latest message's
                    // remote extension is merged in afterward, so any matching key, including
                    // realContent, is overwritten.
                    if ((recentContact.getMsgType() == MsgTypeEnum.text && recentContact.getSessionType() == SessionTypeEnum.Team) || recentContact.getMsgType() == MsgTypeEnum.custom) {
                        IMMessage imMessage = NIMUtil.queryMessageByMessageId(recentContact.getRecentMessageId());
                        if (imMessage != null && imMessage.getRemoteExtension() != null) {
                            extension.putAll(imMessage.getRemoteExtension());
                        }
                    }
                    // The enriched map is set back on the contact object itself before the list is
                    // forwarded.
                    recentContact.setExtension(extension);
                    tmpRecentContactList.add(recentContact);
                }
                updateRecentSession(tmpRecentContactList);
                // The unread total is pushed again after every recent-contact batch, including one
                // where every contact was filtered out.
                getUnreadCount();
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, true);
    }

    private void setMessageReceiptObserver() {
        Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
            @Override
            public void onEvent(List<MessageReceipt> messageReceipts) {
                Log.d(TAG, "receive MessageReceiptObserver");
                setMsgReceipt(messageReceipts);
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(messageReceiptObserver, true);
    }


    /**
     * call native function to set total unread count
     */
    void getUnreadCount() {
        // Reads the SDK's total unread count across all sessions and pushes it to native code.
        int unreadNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        setTotalUnreadCount(unreadNum);
        Log.d(TAG, "unreadNum:" + unreadNum);
    }

    /**
     * Observe the RecentContact been deleted
     */
    private void setObserveRecentContactDeleted() {
        Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
            @Override
            public void onEvent(RecentContact recentContact) {
                // Deletion only refreshes the unread total; the deleted contact itself is not
                // passed to native code.
                getUnreadCount();
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(deleteObserver, true);
    }

    void setObserveLoginSyncDataStatus() {
        Observer<LoginSyncStatus> syncObserver = new Observer<LoginSyncStatus>() {
            @Override
            public void onEvent(LoginSyncStatus loginSyncStatus) {
                Log.d(TAG, "LoginSyncStatus:" + loginSyncStatus);
                // Unlike the online-status observer, this reports 8 or 3 whatever the value of
                // isAutoLogin.
                if(loginSyncStatus == LoginSyncStatus.SYNC_COMPLETED) {
                    setLoginSyncDataStatus(8);
                } else {
                    setLoginSyncDataStatus(3);
                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(syncObserver, true);
    }

    void setObserveTeamUpdate() {
        Observer<List<Team>> teamUpdateObserver = new Observer<List<Team>>() {
            @Override
            public void onEvent(List<Team> teams) {
                Log.d(TAG, "team info update");
                updateTeamInfo(teams);
            }
        };
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdateObserver, true);
    }

    /**
     * The native methods below are implemented outside Java and are called directly from the
     * observer callbacks above.
     */
    public native void updateMsg(IMMessage message);

    public native void setMsgReceipt(List<MessageReceipt> messageReceipts);

    public native void setTotalUnreadCount(int unreadNum);

    public native void setNimIsAutoLogin(boolean autoLogin);

    public native void setLoginSyncDataStatus(int type);

    public native void updateRecentSession(List<RecentContact> recentContacts);

    public native void updateTeamInfo(List<Team> teams);

    public native void kick(int type);

    /**
     * Called only for the current account's own team-leave notification found in the
     * recent-contact updates.
     */
    private native void quitTeam(String sessionId);

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    /**
     * Takes effect at once for KICKOUT handling and status reporting, but native code learns the
     * value only through initListener.
     */
    public void setAutoLogin(boolean autoLogin) {
        Log.d(TAG, "setAutoLogin " + autoLogin);
        this.isAutoLogin = autoLogin;
    }
}
