/*
 * Runs a team call through AVChatManager's room API. The caller joins the named room in onCreate,
 * while an invitee first sees join and refuse. join swaps the answer row for hang-up and asks to
 * join the room; only a success sets joined, which decides whether end leaves the room. Every way
 * out, including onDestroy, goes through end, which the ended flag lets run once.
 */
package com.belrelix.app.pro.nim.avchat.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bjcontinent.app.R;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.ArrayList;

/**
 * The team call screen: the caller joins the room at once; an invited member joins or refuses.
 * The call's end clears TeamAVChatHelper's flag and closes the screen.
 */
public class TeamAVChatActivity extends Activity {
    private static final String KEY_RECEIVED_CALL = "receivedCall";
    private static final String KEY_TEAM_ID = "teamId";
    private static final String KEY_ROOM_NAME = "roomName";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_TEAM_NAME = "teamName";

    private String roomName;
    /**
     * Set only by a successful joinRoom. end leaves the room only when this is true, so a refusal
     * or a failed join sends no leave.
     */
    private boolean joined;
    private boolean ended;

    public static void startActivity(Context context, boolean receivedCall, String teamId, String roomName, ArrayList<String> accounts, String teamName) {
        Intent intent = new Intent(context, TeamAVChatActivity.class).putExtra(KEY_RECEIVED_CALL, receivedCall)
                .putExtra(KEY_TEAM_ID, teamId).putExtra(KEY_ROOM_NAME, roomName)
                .putStringArrayListExtra(KEY_ACCOUNTS, accounts).putExtra(KEY_TEAM_NAME, teamName);
        // A non-Activity context, such as a receiver or service, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_avchat_activity);
        Intent intent = getIntent();
        roomName = intent.getStringExtra(KEY_ROOM_NAME);
        ((TextView) findViewById(R.id.team_avchat_name)).setText(intent.getStringExtra(KEY_TEAM_NAME));
        ((TextView) findViewById(R.id.team_avchat_members)).setText(TextUtils.join(", ", intent.getStringArrayListExtra(KEY_ACCOUNTS)));
        findViewById(R.id.team_avchat_join).setOnClickListener(v -> join());
        // Refuse and hang-up both go through end. Before a join, end only finishes; after a join,
        // it also leaves the room.
        findViewById(R.id.team_avchat_refuse).setOnClickListener(v -> end());
        findViewById(R.id.team_avchat_hangup).setOnClickListener(v -> end());
        if (intent.getBooleanExtra(KEY_RECEIVED_CALL, false)) {
            showState(R.string.team_avchat_invited);
            findViewById(R.id.team_avchat_hangup).setVisibility(View.GONE);
        } else {
            // The caller's side joins at once; the invitee waits until the join button is pressed.
            join();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the screen any other way still leaves the room and clears the team flag. After
        // an earlier end it returns at once.
        end();
        super.onDestroy();
    }

    private void join() {
        findViewById(R.id.team_avchat_answer).setVisibility(View.GONE);
        findViewById(R.id.team_avchat_hangup).setVisibility(View.VISIBLE);
        showState(R.string.team_avchat_joining);
        // Success marks joined and shows connected. A failure shows a toast and ends the call; an
        // exception ends it without one.
        AVChatManager.getInstance().joinRoom(roomName, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                joined = true;
                showState(R.string.avchat_connected);
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(TeamAVChatActivity.this, R.string.avchat_failed, Toast.LENGTH_SHORT).show();
                end();
            }

            @Override
            public void onException(Throwable exception) {
                end();
            }
        });
    }

    /** Leaves the room, if joined, and closes the screen, once. */
    private void end() {
        if (ended) {
            return;
        }
        ended = true;
        if (joined) {
            AVChatManager.getInstance().leaveRoom(roomName, null);
        }
        // Cleared on every end, whether or not a join happened.
        TeamAVChatHelper.sharedInstance().setTeamAVChatting(false);
        finish();
    }

    private void showState(int text) {
        ((TextView) findViewById(R.id.team_avchat_state)).setText(text);
    }
}
