/*
 * Tests that alice's history paging, read state, receipts, deletion and revoke reach Qt, checking
 * each result in the callbacks that Qt records. Each test starts from conversation(), which signs
 * alice in, has a bob device send three texts, lets them arrive and then empties Qt.calls so only
 * later calls are checked. NIMManager reports its results through queued work, so each test calls
 * idle() before it reads Qt.args or Qt.last.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.server.NimConnection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** History. */
public class HistoryTest extends ImTest {
    /**
     * Bob's device, set by conversation(); the tests reuse it to send more messages, to observe
     * receipts and to query what his side still stores.
     */
    private NimConnection bob;

    /** Bob writes one, two, three; alice has them. */
    private List<String> conversation() {
        signIn();
        bob = device("bob");
        List<String> uuids = new ArrayList<>();
        for (String text : Arrays.asList("one", "two", "three")) {
            IMMessage message = MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, text);
            bob.sendMessage(message, false);
            // The uuids are kept in send order, so index 0 is "one", 1 is "two" and 2 is "three";
            // the tests use them as anchors and message ids.
            uuids.add(message.getUuid());
        }
        // Lets the three messages arrive first, so that the calls their delivery produces are
        // dropped by the clear and the first history page is at index 0 of Qt.args.
        idle();
        Qt.calls.clear();
        return uuids;
    }

    @SuppressWarnings("unchecked")
    private static List<String> texts(Object[] args) {
        List<String> texts = new ArrayList<>();
        // args[0] is the list recorded by Qt.Manager.appendKMessageList, which holds a copy of
        // what NIMManager passed.
        for (IMMessage message : (List<IMMessage>) args[0]) {
            texts.add(message.getContent());
        }
        return texts;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messagesInSessionPagesFromTheAnchor() {
        List<String> uuids = conversation();
        NIMManager nim = NIMManager.instance();
        // The uuid-list form returns just the listed message, so page 0 is ["one"].
        nim.messagesInSession("bob", 0, new ArrayList<>(Arrays.asList(uuids.get(0))));
        // An empty anchor with limit 2 and false gives the latest two, ["two", "three"], reported
        // with isAppend false.
        nim.messagesInSession("bob", 0, false, "", 2, false);
        // Anchored at "three" with false, the page is the two older messages ["one", "two"]; the
        // anchor itself is not included.
        nim.messagesInSession("bob", 0, false, uuids.get(2), 5, false);
        // Anchored at "two" with both flags true, the page is ["two", "three"] and is reported
        // with isAppend true.
        nim.messagesInSession("bob", 0, true, uuids.get(1), 5, true);
        // An unknown anchor produces no appendKMessageList call, which is why four pages are
        // recorded and not five.
        nim.messagesInSession("bob", 0, true, "no-such-message", 5, true);
        idle();

        List<Object[]> pages = Qt.args("appendKMessageList");
        assertEquals(Arrays.asList("one"), texts(pages.get(0)));
        // A text with nothing to escape keeps its realContent as is; a text with a space, such as
        // "a b", becomes "a%20b".
        assertEquals("one", ((List<IMMessage>) pages.get(0)[0]).get(0).getLocalExtension().get("realContent"));
        // pages come oldest first; Qt prepends the older ones (false) and appends the newer (true)
        assertEquals(Arrays.asList("two", "three"), texts(pages.get(1)));
        assertEquals(false, pages.get(1)[1]);
        assertEquals(Arrays.asList("one", "two"), texts(pages.get(2)));
        assertEquals(Arrays.asList("two", "three"), texts(pages.get(3)));
        assertEquals(true, pages.get(3)[1]);
        assertEquals(4, pages.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readStateAndReceipts() {
        List<String> uuids = conversation();
        List<MessageReceipt> bobsReceipts = new ArrayList<>();
        // Collects the receipts that reach bob's device, so the receipt alice sends below can be
        // checked from his side.
        bob.observeMessageReceipt(bobsReceipts::addAll, true);
        NIMManager nim = NIMManager.instance();

        // Marking bob's session read brings the total unread count from 3 to 0.
        nim.markAllMessagesReadInSession("bob", 0);
        // Bob sees this receipt under session "alice", his side of the conversation.
        nim.sendMessageReceipt("bob", uuids.get(2));
        // Marks "one" read by setting "isRead" to "1" in its local extension, which the assertion
        // below reads back.
        nim.updateAudioMsgToRead(uuids.get(0));
        String mine = nim.sendTextMessage("bob", 0, "ok", new ArrayList<>());
        // Bob reads alice's "ok" and sends a receipt; it reaches alice's Qt through setMsgReceipt
        // under session "bob".
        bob.sendMessageReceipt("alice", bob.queryMessageListByUuidBlock(Arrays.asList(mine)).get(0));
        idle();

        assertEquals(0, Qt.last("setTotalUnreadCount")[0]);
        assertEquals("alice", bobsReceipts.get(0).getSessionId());
        assertEquals("1", NIMUtil.queryMessageByMessageId(uuids.get(0)).getLocalExtension().get("isRead"));
        assertEquals("bob", ((List<MessageReceipt>) Qt.last("setMsgReceipt")[0]).get(0).getSessionId());

        // while alice chats with bob, his messages are not unread
        nim.setChattingAccount("bob", 0);
        bob.sendMessage(MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "four"), false);
        idle();
        assertEquals(0, Qt.last("setTotalUnreadCount")[0]);
        nim.setChattingAccount("", 0);
        bob.sendMessage(MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "five"), false);
        idle();
        assertEquals(1, Qt.last("setTotalUnreadCount")[0]);
    }

    @Test
    public void deletionsAndRevoke() {
        List<String> uuids = conversation();
        NIMManager nim = NIMManager.instance();
        // Deleting history removes only alice's copy; bob's device still holds all 3 messages.
        nim.deleteChattingHistory(uuids.get(0));
        assertNull(NIMUtil.queryMessageByMessageId(uuids.get(0)));
        assertEquals(3, bob.queryMessageListByUuidBlock(uuids).size());

        String mine = nim.sendTextMessage("bob", 0, "oops", new ArrayList<>());
        // Revoking removes the message on both sides: alice's store and bob's device.
        nim.revokeMessage(mine);
        idle();
        assertNull(NIMUtil.queryMessageByMessageId(mine));
        assertTrue(bob.queryMessageListByUuidBlock(Arrays.asList(mine)).isEmpty());

        // Removing bob's session deletes his messages, sets the unread count to 0 and leaves no
        // recent contacts.
        nim.deleteAllmessagesInSession("bob", 0, true);
        idle();
        assertNull(NIMUtil.queryMessageByMessageId(uuids.get(1)));
        assertEquals(0, Qt.last("setTotalUnreadCount")[0]);
        nim.allRecentSessions();
        idle();
        assertTrue(((List<?>) Qt.last("appendRecentContact")[0]).isEmpty());

        nim.sendTextMessage("carol", 0, "hi", new ArrayList<>());
        // With false, the carol session made just before survives, so the recent list still has 1
        // entry.
        nim.deleteAllMessages(false);
        idle();
        nim.allRecentSessions();
        idle();
        assertEquals(1, ((List<?>) Qt.last("appendRecentContact")[0]).size());
    }
}
