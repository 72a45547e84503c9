/*
 * Tests the app's calls against the NIM test server, with alice signed in on the app and bob and
 * carol as other device connections. One-to-one calls open AVChatActivity and team calls open
 * TeamAVChatActivity, each from the application context. The other side's observers collect calls
 * and events in lists, which the tests read by position. Covered cases are accept and hang up from
 * each side, busy refusals, creating a team room, and team invitations that are accepted, repeated
 * during a call, or stale.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.belrelix.app.pro.nim.avchat.AVChatProfile;
import com.belrelix.app.pro.nim.avchat.activity.AVChatActivity;
import com.belrelix.app.pro.nim.avchat.team.TeamAVChatActivity;
import com.belrelix.app.pro.nim.avchat.team.TeamAVChatHelper;
import com.bjcontinent.app.R;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.server.NimConnection;
import com.netease.nimlib.server.NimServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** One-to-one and team calls. */
public class CallTest extends ImTest {
    /**
     * Filled by bob's observers in arrival order; tests index by position, so the order of events
     * is part of what is checked.
     */
    private final List<AVChatData> bobsCalls = new ArrayList<>();
    private final List<Object> bobsEvents = new ArrayList<>();
    private NimConnection bob;

    /**
     * Signs the app in, connects bob and registers his four observers; every test calls it first,
     * since the helpers below need bob.
     */
    private void signInWithBob() {
        signIn();
        bob = device("bob");
        bob.avChat.observeIncomingCall(bobsCalls::add, true);
        bob.avChat.observeCalleeAckNotification(bobsEvents::add, true);
        bob.avChat.observeHangUpNotification(bobsEvents::add, true);
        bob.avChat.observeControlNotification(bobsEvents::add, true);
    }

    /** The screen Android starts for the next started activity's intent. */
    private <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String state(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingCallIsAcceptedThenHungUp() {
        signInWithBob();
        // MainActivity.callAV
        AVChatActivity.launch(app, "bob", 2, 1);
        AVChatActivity screen = started(AVChatActivity.class);
        idle();
        AVChatData call = bobsCalls.get(0);
        assertEquals("alice", call.getAccount());
        assertEquals(2, call.getChatType());

        // Bob accepts through his own connection; once idle, the app's state text must read
        // connected.
        bob.avChat.accept(call.getChatId(), null);
        idle();
        assertEquals(app.getString(R.string.avchat_connected), state(screen, R.id.avchat_state));
        // Mute only selects its button. The switch-to-audio click must reach bob as his first
        // event, a SWITCH_VIDEO_TO_AUDIO control.
        screen.findViewById(R.id.avchat_mute).performClick();
        screen.findViewById(R.id.avchat_to_audio).performClick();
        idle();
        assertTrue(screen.findViewById(R.id.avchat_mute).isSelected());
        assertEquals(AVChatControlCommand.SWITCH_VIDEO_TO_AUDIO, ((AVChatControlEvent) bobsEvents.get(0)).getControlCommand());

        // Hanging up must reach bob as a common event, finish the screen, clear the chatting flag
        // and reset the current chat id to 0.
        screen.findViewById(R.id.avchat_hangup).performClick();
        idle();
        assertTrue(bobsEvents.get(1) instanceof AVChatCommonEvent);
        assertTrue(screen.isFinishing());
        assertFalse(AVChatProfile.getInstance().isAVChatting());
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
    }

    @Test
    public void incomingCallIsReceivedThenEndedByTheCaller() {
        signInWithBob();
        List<AVChatData> placed = new ArrayList<>();
        // placed receives bob's call data only on success, so a failed call breaks the get(0)
        // below.
        bob.avChat.call("alice", 1, null, new Callback<>(placed));
        idle();
        // The app is already marked as chatting when the incoming call arrives, before its screen
        // is built.
        assertTrue(AVChatProfile.getInstance().isAVChatting());
        AVChatActivity screen = started(AVChatActivity.class);
        assertEquals("bob", state(screen, R.id.avchat_peer));

        // Receiving sends bob an ack whose chat id matches the call he placed.
        screen.findViewById(R.id.avchat_receive).performClick();
        idle();
        assertEquals(placed.get(0).getChatId(), ((AVChatCommonEvent) bobsEvents.get(0)).getChatId());
        assertNotEquals(0, AVChatManager.getInstance().getCurrentChatId());

        // The caller hangs up; the app must close its screen and clear the chatting flag.
        bob.avChat.hangUp(placed.get(0).getChatId(), null);
        idle();
        assertTrue(screen.isFinishing());
        assertFalse(AVChatProfile.getInstance().isAVChatting());
    }

    @Test
    public void callsWhileBusyAreRefusedWithBusy() {
        signInWithBob();
        NimConnection carol = device("carol");
        List<Object> carolsEvents = new ArrayList<>();
        carol.avChat.observeControlNotification(carolsEvents::add, true);

        // a phone call is on
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        carol.avChat.call("alice", 1, null, null);
        idle();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // an IM call is on
        bob.avChat.call("alice", 1, null, null);
        idle();
        // Consumes the screen opened for bob's call, so the final check shows that neither of
        // carol's calls opened one.
        started(AVChatActivity.class);
        carol.avChat.call("alice", 1, null, null);
        idle();

        // Each refusal reaches carol as one BUSY control event, two in all.
        assertEquals(2, carolsEvents.size());
        for (Object event : carolsEvents) {
            assertEquals(AVChatControlCommand.BUSY, ((AVChatControlEvent) event).getControlCommand());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createTeamRoomOpensTheRoomAndInvitesTheMembers() throws Exception {
        signInWithBob();
        List<CustomNotification> invitations = new ArrayList<>();
        bob.observeCustomNotification(invitations::add, true);
        // Arguments beyond the name and member list are passed as the test needs them; the new
        // team's id comes from the last createTeamSuccess entry.
        NIMManager.instance().createTeam("crew", new ArrayList<>(Arrays.asList("bob")), 0, "alice", "", false);
        idle();
        String teamId = ((Team) Qt.last("createTeamSuccess")[0]).getId();

        // alice's own profile is not cached: the tip names her account
        Field users = NimServer.class.getDeclaredField("users");
        // The test server's private users map is reached by reflection to drop alice's profile.
        users.setAccessible(true);
        ((Map<?, ?>) users.get(NimServer.get())).remove("alice");
        NIMManager.instance().createTeamRoom(teamId, new ArrayList<>(Arrays.asList("bob")));
        idle();
        // The tip appended for the room is the account followed by the t_avchat_start string.
        assertEquals("alice" + app.getString(R.string.t_avchat_start), ((IMMessage) Qt.last("appendKMessage")[0]).getContent());
        // The invitation bob receives is JSON with teamId, teamName, members and the room to join.
        JSONObject invitation = new JSONObject(invitations.get(0).getContent());
        assertEquals(teamId, invitation.getString("teamId"));
        assertEquals("crew", invitation.getString("teamName"));
        assertEquals("bob", invitation.getJSONArray("members").getString(0));
        TeamAVChatActivity screen = started(TeamAVChatActivity.class);
        idle();
        assertEquals(app.getString(R.string.avchat_connected), state(screen, R.id.team_avchat_state));
        List<AVChatData> joined = new ArrayList<>();
        // Bob joins the room named in the invitation; equal chat ids show that both sides are in
        // the same room.
        bob.avChat.joinRoom(invitation.getString("room"), new Callback<>(joined));
        idle();
        assertEquals(AVChatManager.getInstance().getCurrentChatId(), joined.get(0).getChatId());

        screen.findViewById(R.id.team_avchat_hangup).performClick();
        // The team-chatting flag is cleared by the hang-up click itself, before any idle.
        assertFalse(TeamAVChatHelper.sharedInstance().isTeamAVChatting());
    }

    @Test
    public void invitationOpensTheTeamCallUnlessStaleOrBusy() throws Exception {
        signInWithBob();
        // Bob creates room1 first, so the invitation points at a room that exists.
        bob.avChat.createRoom("room1", null, null);
        bob.sendCustomNotification(invitation("room1"));
        idle();
        TeamAVChatActivity screen = started(TeamAVChatActivity.class);
        assertEquals("crew", state(screen, R.id.team_avchat_name));
        // The invitation opens the team screen showing the team name; joining brings the state to
        // connected.
        screen.findViewById(R.id.team_avchat_join).performClick();
        idle();
        assertEquals(app.getString(R.string.avchat_connected), state(screen, R.id.team_avchat_state));

        // a second invitation during the call
        bob.sendCustomNotification(invitation("room1"));
        idle();
        // A second invitation during the call opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.findViewById(R.id.team_avchat_hangup).performClick();

        // one that waited on the server longer than a call rings
        NIMManager.instance().logout();
        CustomNotification stale = invitation("room1");
        // setSendToOnlineUserOnly(false) keeps the notification on the server while alice is
        // logged out; idleFor(60) lets it age before she logs in again.
        stale.setSendToOnlineUserOnly(false);
        bob.sendCustomNotification(stale);
        idleFor(60);
        NIMManager.instance().login("alice", "token");
        idle();
        // The stale invitation arrives on login but opens no screen and starts no team call.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(TeamAVChatHelper.sharedInstance().isTeamAVChatting());
    }

    /**
     * Addressed P2P to alice, with content built by TeamAVChatHelper.buildContent, the helper the
     * app uses.
     */
    private static CustomNotification invitation(String room) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId("alice");
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(TeamAVChatHelper.sharedInstance().buildContent(room, "7", Arrays.asList("alice"), "crew"));
        return notification;
    }

    /**
     * Collects successes only; failures and exceptions leave the list empty, so a test reading
     * get(0) fails.
     */
    private static class Callback<T> implements AVChatCallback<T> {
        private final List<T> results;

        Callback(List<T> results) {
            this.results = results;
        }

        @Override
        public void onSuccess(T result) {
            results.add(result);
        }

        @Override
        public void onFailed(int code) {
        }

        @Override
        public void onException(Throwable exception) {
        }
    }
}
