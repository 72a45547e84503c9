/*
 * Tests text search over stored messages: searchMessages within one session, searchAllMessages
 * across sessions and searchSessionPage for a page of one session. Each reports through
 * appendMsgIndexRecord. found() turns the latest reported list into "content/count" strings for
 * comparison.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.server.NimConnection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search. */
@SuppressWarnings("unchecked")
public class SearchTest extends ImTest {

    private static List<String> found(String callback) {
        List<String> found = new ArrayList<>();
        for (MsgIndexRecord record : (List<MsgIndexRecord>) Qt.last(callback)[0]) {
            // For example, a record for "apple juice" with count 2 becomes "apple juice/2".
            found.add(record.getMessage().getContent() + "/" + record.getCount());
        }
        return found;
    }

    @Test
    public void searchesFindStoredMessagesByText() {
        signIn();
        NimConnection bob = device("bob");
        NIMManager nim = NIMManager.instance();
        nim.sendTextMessage("bob", 0, "apple pie", new ArrayList<>());
        bob.sendMessage(MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "apple juice"), false);
        nim.sendTextMessage("carol", 0, "apple tart", new ArrayList<>());
        nim.sendTextMessage("carol", 0, "banana", new ArrayList<>());
        idle();

        nim.searchMessages("bob", 0, "apple");
        idle();
        // Both matches in bob's session are listed, bob's later "apple juice" first, each with
        // count 1, and the call is flagged false.
        assertEquals(Arrays.asList("apple juice/1", "apple pie/1"), found("appendMsgIndexRecord"));
        assertEquals(false, Qt.last("appendMsgIndexRecord")[1]);

        nim.searchAllMessages("apple");
        idle();
        // Across sessions there is one record per session: carol's "apple tart" with 1, and bob's
        // session shown by "apple juice" with 2; "banana" does not match. This call is flagged
        // true.
        assertEquals(Arrays.asList("apple tart/1", "apple juice/2"), found("appendMsgIndexRecord"));
        assertEquals(true, Qt.last("appendMsgIndexRecord")[1]);
        MsgIndexRecord first = ((List<MsgIndexRecord>) Qt.last("appendMsgIndexRecord")[0]).get(0);
        // The matched message's realContent is URL-encoded, so the space becomes %20.
        assertEquals("apple%20tart", first.getMessage().getLocalExtension().get("realContent"));

        // With these paging arguments only "apple pie/1" is reported.
        nim.searchSessionPage("apple", 0, "bob", 1, 1);
        idle();
        assertEquals(Arrays.asList("apple pie/1"), found("appendMsgIndexRecord"));
    }
}
