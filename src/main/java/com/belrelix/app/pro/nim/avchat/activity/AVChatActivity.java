/*
 * Runs a one-to-one call through AVChatManager. onCreate marks the call as on and registers three
 * observers, then either places the call or waits to be answered. chatId, taken from the incoming
 * data or from the call's success callback, filters every observer event and goes into each
 * control command. Buttons and peer events flip local flags and change which controls are shown.
 * Every path that ends the call goes through end, whose teardown runs once.
 */
package com.belrelix.app.pro.nim.avchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelix.app.pro.nim.avchat.AVChatProfile;
import com.belrelix.app.pro.nim.avchat.AVChatUIListener;
import com.bjcontinent.app.R;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * The one-to-one call screen: an outgoing call (source 1) calls the account at once; an incoming
 * call (source 0) waits to be received or refused. Every AVChatUIListener method is one of its
 * buttons. The call's end clears AVChatProfile's flag and closes the screen.
 */
public class AVChatActivity extends Activity implements AVChatUIListener {
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CALL_TYPE = "callType";
    private static final String KEY_CALL_DATA = "callData";
    private static final String KEY_SOURCE = "source";
    private static final int SOURCE_INCOMING = 0;
    /**
     * Call types are ints: 2 shows the video controls and any other value the audio ones. The
     * switch-to-audio paths write 1.
     */
    private static final int VIDEO = 2;

    /**
     * Stays 0 until it is known. An outgoing call learns it only in call's onSuccess, so until
     * then observer events are matched against 0 and commands carry 0.
     */
    private long chatId;
    private int callType;
    private boolean muted;
    private boolean speaker;
    private boolean cameraClosed;
    private boolean recording;
    /**
     * Set by the first end, so that hang-up, observer removal and finish are not repeated when end
     * is reached again, for example from onDestroy after finish.
     */
    private boolean ended;

    /**
     * The peer answered this outgoing call, so the screen switches to connected.
     */
    private final Observer<AVChatCommonEvent> calleeAckObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent event) {
            if (event.getChatId() == chatId) {
                connected();
            }
        }
    };

    /**
     * The other side hung up this call. end still hangs up locally with the same chatId.
     */
    private final Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent event) {
            if (event.getChatId() == chatId) {
                end();
            }
        }
    };

    /**
     * Control commands that the peer sends for this chat; commands not listed here are ignored.
     */
    private final Observer<AVChatControlEvent> controlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(AVChatControlEvent event) {
            if (event.getChatId() != chatId) {
                return;
            }
            switch (event.getControlCommand()) {
                case AVChatControlCommand.BUSY:
                    Toast.makeText(AVChatActivity.this, R.string.avchat_peer_busy, Toast.LENGTH_SHORT).show();
                    end();
                    break;
                case AVChatControlCommand.SWITCH_AUDIO_TO_VIDEO:
                    // The peer switched the call type. Only the shown controls change here, and no
                    // command is sent back.
                    callType = VIDEO;
                    showCallType();
                    break;
                case AVChatControlCommand.SWITCH_VIDEO_TO_AUDIO:
                    callType = 1;
                    showCallType();
                    break;
                case AVChatControlCommand.NOTIFY_VIDEO_OFF:
                    showState(R.string.avchat_peer_camera_off);
                    break;
                case AVChatControlCommand.NOTIFY_VIDEO_ON:
                    showState(R.string.avchat_connected);
                    break;
            }
        }
    };

    /** An outgoing call from the app's UI (source 1). */
    public static void launch(Context context, String account, int callType, int source) {
        start(context, new Intent(context, AVChatActivity.class).putExtra(KEY_ACCOUNT, account)
                .putExtra(KEY_CALL_TYPE, callType).putExtra(KEY_SOURCE, source));
    }

    /** An incoming call (source 0). */
    public static void launch(Context context, AVChatData data, int source) {
        start(context, new Intent(context, AVChatActivity.class).putExtra(KEY_CALL_DATA, data)
                .putExtra(KEY_ACCOUNT, data.getAccount()).putExtra(KEY_CALL_TYPE, data.getChatType()).putExtra(KEY_SOURCE, source));
    }

    /**
     * Starting an activity from a non-Activity context, such as the application or a service,
     * needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avchat_activity);
        // Marked before the call starts; end clears the flag on every way out, including
        // onDestroy.
        AVChatProfile.getInstance().setAVChatting(true);
        // Observers are added before call or accept, so that an answer or hang-up arriving early
        // reaches them; end removes them.
        observe(true);
        bind(R.id.avchat_receive, this::onReceive);
        bind(R.id.avchat_refuse, this::onRefuse);
        bind(R.id.avchat_hangup, this::onHangUp);
        bind(R.id.avchat_mute, this::toggleMute);
        bind(R.id.avchat_speaker, this::toggleSpeaker);
        bind(R.id.avchat_record, this::toggleRecord);
        bind(R.id.avchat_close_camera, this::closeCamera);
        bind(R.id.avchat_switch_camera, this::switchCamera);
        bind(R.id.avchat_to_video, this::audioSwitchVideo);
        bind(R.id.avchat_to_audio, this::videoSwitchAudio);

        Intent intent = getIntent();
        String account = intent.getStringExtra(KEY_ACCOUNT);
        // A missing call type reads as 1, which gives the audio layout.
        callType = intent.getIntExtra(KEY_CALL_TYPE, 1);
        ((TextView) findViewById(R.id.avchat_peer)).setText(account);
        showCallType();
        // Any source other than 0, including a missing extra, is treated as an outgoing call.
        if (intent.getIntExtra(KEY_SOURCE, 1) == SOURCE_INCOMING) {
            // An incoming call already carries its chatId in the AVChatData passed to launch. The
            // call controls stay hidden until connected shows them.
            chatId = ((AVChatData) intent.getSerializableExtra(KEY_CALL_DATA)).getChatId();
            showState(R.string.avchat_incoming);
            findViewById(R.id.avchat_controls).setVisibility(View.GONE);
        } else {
            showState(R.string.avchat_calling);
            // Outgoing: the answer/refuse row is hidden and the call is placed. A failure reaches
            // Callback, which ends the screen.
            findViewById(R.id.avchat_answer).setVisibility(View.GONE);
            AVChatManager.getInstance().call(account, callType, null, new Callback<AVChatData>() {
                @Override
                public void onSuccess(AVChatData data) {
                    chatId = data.getChatId();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // end runs here too, so leaving the screen any other way still hangs up and clears the
        // flag. After an earlier end it returns at once.
        end();
        super.onDestroy();
    }

    @Override
    public void onHangUp() {
        end();
    }

    @Override
    public void onReceive() {
        // Accepting uses the chatId from the incoming data; only a success shows the call
        // controls.
        AVChatManager.getInstance().accept(chatId, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                connected();
            }
        });
    }

    @Override
    public void onRefuse() {
        end();
    }

    @Override
    public void closeCamera() {
        // Each press flips the camera: local video is muted or unmuted, and the peer gets the
        // matching video off/on command. The peer's controlObserver shows that command as a state
        // text.
        cameraClosed = !cameraClosed;
        AVChatManager.getInstance().muteLocalVideo(cameraClosed);
        AVChatManager.getInstance().sendControlCommand(chatId,
                cameraClosed ? AVChatControlCommand.NOTIFY_VIDEO_OFF : AVChatControlCommand.NOTIFY_VIDEO_ON, null);
        findViewById(R.id.avchat_close_camera).setSelected(cameraClosed);
    }

    @Override
    public void switchCamera() {
        AVChatManager.getInstance().switchCamera();
    }

    @Override
    public void toggleMute() {
        muted = !muted;
        AVChatManager.getInstance().muteLocalAudio(muted);
        findViewById(R.id.avchat_mute).setSelected(muted);
    }

    @Override
    public void audioSwitchVideo() {
        // The local switch changes the layout at once and tells the peer, whose controlObserver
        // does the same without replying.
        callType = VIDEO;
        AVChatManager.getInstance().sendControlCommand(chatId, AVChatControlCommand.SWITCH_AUDIO_TO_VIDEO, null);
        showCallType();
    }

    @Override
    public void toggleSpeaker() {
        speaker = !speaker;
        AVChatManager.getInstance().setSpeaker(speaker);
        findViewById(R.id.avchat_speaker).setSelected(speaker);
    }

    @Override
    public void toggleRecord() {
        recording = !recording;
        if (recording) {
            AVChatManager.getInstance().startAVRecording();
        } else {
            AVChatManager.getInstance().stopAVRecording();
        }
        findViewById(R.id.avchat_record).setSelected(recording);
    }

    @Override
    public void videoSwitchAudio() {
        callType = 1;
        AVChatManager.getInstance().sendControlCommand(chatId, AVChatControlCommand.SWITCH_VIDEO_TO_AUDIO, null);
        showCallType();
    }

    private void connected() {
        showState(R.string.avchat_connected);
        findViewById(R.id.avchat_answer).setVisibility(View.GONE);
        findViewById(R.id.avchat_controls).setVisibility(View.VISIBLE);
    }

    /** Hangs up (refusing a call not yet received) and closes the screen, once. */
    private void end() {
        if (ended) {
            return;
        }
        ended = true;
        AVChatManager.getInstance().hangUp(chatId, null);
        observe(false);
        AVChatProfile.getInstance().setAVChatting(false);
        // finish leads to onDestroy, which calls end again; the ended flag makes that second call
        // return at once.
        finish();
    }

    /**
     * The same three observers are added with true and removed with false, so both calls pass the
     * same instances, which are kept in final fields.
     */
    private void observe(boolean register) {
        AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, register);
        AVChatManager.getInstance().observeControlNotification(controlObserver, register);
    }

    private void showState(int text) {
        ((TextView) findViewById(R.id.avchat_state)).setText(text);
    }

    private void showCallType() {
        // Video shows close-camera, switch-camera and to-audio; audio shows only to-video.
        boolean video = callType == VIDEO;
        findViewById(R.id.avchat_close_camera).setVisibility(video ? View.VISIBLE : View.GONE);
        findViewById(R.id.avchat_switch_camera).setVisibility(video ? View.VISIBLE : View.GONE);
        findViewById(R.id.avchat_to_audio).setVisibility(video ? View.VISIBLE : View.GONE);
        findViewById(R.id.avchat_to_video).setVisibility(video ? View.GONE : View.VISIBLE);
    }

    private void bind(int id, Runnable action) {
        // Method references to the AVChatUIListener methods become click actions.
        findViewById(id).setOnClickListener(v -> action.run());
    }

    /** A failed call or answer ends the call. */
    private abstract class Callback<T> implements AVChatCallback<T> {
        @Override
        public void onFailed(int code) {
            Toast.makeText(AVChatActivity.this, R.string.avchat_failed, Toast.LENGTH_SHORT).show();
            end();
        }

        /**
         * An exception ends the call without a toast.
         */
        @Override
        public void onException(Throwable exception) {
            end();
        }
    }
}
