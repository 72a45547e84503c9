/*
 * Tests alice's outgoing messages: each kind is reported to Qt through appendKMessage, then
 * through updateMsg with its send status, and arrives on bob's device, where bob() collects it
 * into received. Further tests cover @ pushes in a team, a document that is stored first and sent
 * later, resending after a failed send, and forwarding. Each test signs in and creates bob's
 * device before sending, so received holds only what arrives afterwards.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.server.NimConnection;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Sending. */
public class SendTest extends ImTest {
    /**
     * Filled by bob's observer in arrival order; tests that create a team clear it first, so index
     * 0 is the message under test.
     */
    private final List<IMMessage> received = new ArrayList<>();

    private NimConnection bob() {
        NimConnection bob = device("bob");
        bob.observeReceiveMessage(received::addAll, true);
        return bob;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // reads the image's real type
    public void eachKindReachesQtAndThePeer() throws Exception {
        signIn();
        bob();
        // The file is named .jpg but written as PNG; the check on the attachment path shows the
        // image is sent under its real type. That check needs the native graphics mode set above.
        File png = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        NIMManager nim = NIMManager.instance();
        nim.sendTextMessage("bob", 0, "hello", new ArrayList<>());
        nim.sendImageMessage("bob", 0, png.getPath(), "photo", "90");
        nim.sendAudioMessage("bob", 0, "/voice.amr", 3000);
        nim.sendVideoMessage("bob", 0, "/clip.mp4", 5000, 320, 240, "clip");
        nim.sendLocationMessage("bob", 0, 31.2, 121.5, "Shanghai");
        nim.sendTipMessage("bob", 0, 7);
        nim.sendCustomMessage("bob", 0, "card", "1", "{\"url\":\"http://x\"}");
        idle();

        List<MsgTypeEnum> kinds = new ArrayList<>();
        for (Object[] args : Qt.args("appendKMessage")) {
            kinds.add(((IMMessage) args[0]).getMsgType());
        }
        assertEquals(Arrays.asList(MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.audio, MsgTypeEnum.video,
                MsgTypeEnum.location, MsgTypeEnum.tip, MsgTypeEnum.custom), kinds);
        // Each of the 7 sends gets exactly one updateMsg, each with status success.
        assertEquals(7, Qt.args("updateMsg").size());
        for (Object[] args : Qt.args("updateMsg")) {
            assertEquals(MsgStatusEnum.success, args[1]);
        }
        assertEquals(7, received.size());
        // the image went under its real type
        String path = ((FileAttachment) received.get(1).getAttachment()).path;
        assertTrue(path.endsWith("photo.png"));
        assertTrue(new File(path).exists());
        assertEquals("90", received.get(1).getRemoteExtension().get("rotation"));
        assertEquals(320, ((VideoAttachment) received.get(3).getAttachment()).width);
        // The tip message carries the number passed to sendTipMessage as its text.
        assertEquals("7", received.get(5).getContent());
        assertEquals("http://x", received.get(6).getRemoteExtension().get("url"));
        assertEquals("hello", ((IMMessage) Qt.args("appendKMessage").get(0)[0]).getLocalExtension().get("realContent"));
    }

    @Test
    public void atInTeamPushesToTheNamed() {
        signIn();
        bob();
        NIMManager.instance().createTeam("crew", new ArrayList<>(Arrays.asList("bob")), 0, "alice", "", false);
        idle();
        String teamId = ((Team) Qt.last("createTeamSuccess")[0]).getId();
        received.clear();

        // Session type 1 sends into the team; the @ list ["bob"] becomes the atUserIds JSON, bob's
        // force-push entry and the push text "alice在群聊中@了你", the sender's account followed by
        // fixed text.
        NIMManager.instance().sendTextMessage(teamId, 1, "@bob look", new ArrayList<>(Arrays.asList("bob")));
        idle();
        IMMessage message = received.get(0);
        assertEquals("[\"bob\"]", message.getRemoteExtension().get("atUserIds"));
        assertEquals(Arrays.asList("bob"), message.memberPushOption.forcePushList);
        assertEquals("alice在群聊中@了你", message.memberPushOption.forcePushContent);
    }

    @Test
    public void localDocIsSavedThenReallySent() {
        signIn();
        bob();
        // The document is only stored locally at first, so it can be found by uuid while bob has
        // received nothing.
        String uuid = NIMManager.instance().sendLocalDocMessage("bob", 0, "report.pdf", "{\"state\":\"uploading\"}");
        idle();
        assertNotNull(NIMUtil.queryMessageByMessageId(uuid));
        assertTrue(received.isEmpty());

        // The real send reuses the stored uuid and carries the new extension.
        NIMManager.instance().realSendLocalDocMessage("bob", 0, uuid, "{\"url\":\"http://doc\"}");
        idle();
        assertEquals(uuid, received.get(0).getUuid());
        assertEquals("http://doc", received.get(0).getRemoteExtension().get("url"));
    }

    @Test
    public void failedMessageIsResent() {
        signIn();
        bob();
        // Logged out, the send fails: updateMsg reports fail and bob receives nothing.
        NIMManager.instance().logout();
        String uuid = NIMManager.instance().sendTextMessage("bob", 0, "later", new ArrayList<>());
        idle();
        assertEquals(MsgStatusEnum.fail, Qt.last("updateMsg")[1]);
        assertTrue(received.isEmpty());

        NIMManager.instance().login("alice", "token");
        idle();
        // Resend returns true for a stored uuid and false for an unknown one.
        assertTrue(NIMManager.instance().resendMessage(uuid));
        assertFalse(NIMManager.instance().resendMessage("no-such-message"));
        idle();
        assertEquals(MsgStatusEnum.success, Qt.last("updateMsg")[1]);
        assertEquals(uuid, received.get(0).getUuid());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void forwardSendsACopyButNotATeamNotification() {
        signIn();
        bob();
        String uuid = NIMManager.instance().sendTextMessage("bob", 0, "news", new ArrayList<>());
        NIMManager.instance().createTeam("crew", new ArrayList<>(Arrays.asList("bob")), 0, "alice", "", false);
        idle();
        received.clear();

        assertTrue(NIMManager.instance().forwardMessage("bob", 0, uuid));
        idle();
        assertEquals("news", received.get(0).getContent());
        // The forward is a new message with the same text but a new uuid.
        assertNotEquals(uuid, received.get(0).getUuid());

        // the team notification alice received
        String notificationId = ((List<IMMessage>) Qt.last("appendKMessageList")[0]).get(0).getUuid();
        // Forwarding the team notification that createTeam produced is refused and returns false.
        assertFalse(NIMManager.instance().forwardMessage("bob", 0, notificationId));
    }
}
