/*
 * Tests how a message from another account reaches alice: the appendKMessageList call to Qt, the
 * status-bar notification and its tap intent, and when a notification is held back.
 * notifications() reads every notification posted through Robolectric's shadow of
 * NotificationManager.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.server.NimConnection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Incoming messages. */
@SuppressWarnings("unchecked")
public class IncomingTest extends ImTest {

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void anotherAccountsMessageReachesQtAndTheStatusBar() {
        signIn();
        device("bob").sendMessage(MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "hi there"), false);
        idle();

        // A live incoming message is reported with isAppend true, and its realContent holds the
        // URL-encoded text, so "hi there" becomes "hi%20there".
        Object[] args = Qt.last("appendKMessageList");
        IMMessage message = ((List<IMMessage>) args[0]).get(0);
        assertEquals(true, args[1]);
        assertEquals("bob", message.getSessionId());
        assertEquals("hi%20there", message.getLocalExtension().get("realContent"));

        Notification notification = notifications().get(0);
        // The notification shows the plain text, not the encoded realContent.
        assertEquals("hi there", notification.extras.getString(Notification.EXTRA_TEXT));
        // the tap opens MainActivity with the messages, for its IM routing
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.belrelix.app.pro.MainActivity", tap.getComponent().getClassName());
        // The messages travel in the intent under this extra key, and the first one names bob's
        // P2P session.
        ArrayList<IMMessage> content = (ArrayList<IMMessage>) tap.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        assertEquals("bob", content.get(0).getSessionId());
        assertEquals(SessionTypeEnum.P2P, content.get(0).getSessionType());
    }

    @Test
    public void openChatAndMutedTeamAreNotNotifiedButAnAtIs() {
        signIn();
        NimConnection bob = device("bob");
        // With bob's chat open, his "seen" message posts no notification.
        NIMManager.instance().setChattingAccount("bob", 0);
        bob.sendMessage(MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "seen"), false);
        NIMManager.instance().createTeam("crew", new ArrayList<>(Arrays.asList("bob")), 0, "alice", "", false);
        idle();
        String teamId = ((Team) Qt.last("createTeamSuccess")[0]).getId();
        // Passing false for the team turns its notifications off, so "quiet" posts none either;
        // the check below covers both messages.
        NIMManager.instance().updateNotifyState(false, teamId);
        bob.sendMessage(MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, "quiet"), false);
        idle();
        assertTrue(notifications().isEmpty());

        // An @ message whose force-push list names alice still posts a notification, and its text
        // is the force-push content, not "@alice".
        IMMessage at = MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, "@alice");
        MemberPushOption push = new MemberPushOption();
        push.setForcePushContent("bob在群聊中@了你");
        push.setForcePushList(Arrays.asList("alice"));
        at.setMemberPushOption(push);
        bob.sendMessage(at, false);
        idle();
        // The notification text is the force-push content set above.
        assertEquals("bob在群聊中@了你", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
