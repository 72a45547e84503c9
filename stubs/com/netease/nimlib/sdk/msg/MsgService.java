// Stand-in for the NetEase IM SDK's MsgService, served by com.netease.nimlib.server.NimConnection.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.List;

public interface MsgService {
    /** No chat open: every incoming message counts as unread and is notified. */
    String MSG_CHATTING_ACCOUNT_NONE = "#none";

    /**
     * Returns nothing in this stub, while the SDK's sendMessage returns an InvocationFuture that
     * reports how the send ended.
     */
    void sendMessage(IMMessage message, boolean resend);

    void saveMessageToLocal(IMMessage message, boolean notify);

    void deleteChattingHistory(IMMessage message);

    void clearUnreadCount(String sessionId, SessionTypeEnum type);

    void setChattingAccount(String sessionId, SessionTypeEnum type);

    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message);

    void deleteRecentContact2(String sessionId, SessionTypeEnum type);

    InvocationFuture<Void> revokeMessage(IMMessage message);

    void clearChattingHistory(String sessionId, SessionTypeEnum type);

    void clearMsgDatabase(boolean clearRecent);

    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    InvocationFuture<List<MsgIndexRecord>> searchSession(String keyword, SessionTypeEnum type, String sessionId);

    InvocationFuture<Void> deleteRoamingRecentContact(String sessionId, SessionTypeEnum type);

    void updateRecent(RecentContact recent);

    void updateIMMessage(IMMessage message);

    void sendCustomNotification(CustomNotification notification);

    int getTotalUnreadCount();
}
