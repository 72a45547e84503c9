// Stand-in for the NetEase AV-chat SDK's AVChatManager. Call signalling is real within the in-process
// server (com.netease.nimlib.server): a call reaches the callee's incoming-call observers, accept,
// hang-up and control commands reach the other side, rooms are created and joined. Cameras,
// microphones and the media engine are devices: the media calls only keep their settings.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.server.NimConnection;
import com.netease.nimlib.server.NimServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AVChatManager {
    private final NimConnection connection;
    private long currentChatId;
    private boolean audioMuted;
    private boolean speaker;
    private boolean videoMuted;
    private boolean frontCamera = true;
    private boolean recording;

    public AVChatManager(NimConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns the manager of the connection that the latest NIMClient.init made, so a second init
     * gives a different manager, unlike the SDK, whose getInstance keeps one instance.
     */
    public static AVChatManager getInstance() {
        return NIMClient.getService(NimConnection.class).avChat;
    }

    /** The live call's id, 0 when none. */
    public long getCurrentChatId() {
        return currentChatId;
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        connection.observe("incomingCall", observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        connection.observe("calleeAck", observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        connection.observe("hangUp", observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        connection.observe("control", observer, register);
    }

    /** Fails with 404 when the callee is not online. */
    public void call(String account, int callType, String extra, AVChatCallback<AVChatData> callback) {
        NimServer server = NimServer.get();
        NimConnection callee = server.online.get(account);
        if (callee == null) {
            answer(callback, 404, null);
            return;
        }
        long chatId = server.nextId();
        server.chats.put(chatId, new HashSet<>(Arrays.asList(connection.account, account)));
        currentChatId = chatId;
        callee.fire("incomingCall", new AVChatData(chatId, connection.account, callType, extra));
        answer(callback, 200, new AVChatData(chatId, account, callType, extra));
    }

    public void accept(long chatId, AVChatCallback<Void> callback) {
        if (!NimServer.get().chats.containsKey(chatId)) {
            answer(callback, 404, null);
            return;
        }
        currentChatId = chatId;
        tell(chatId, "calleeAck", new AVChatCommonEvent(chatId, connection.account));
        answer(callback, 200, null);
    }

    /** Ends the call for every side; before it is accepted this refuses it. */
    public void hangUp(long chatId, AVChatCallback<Void> callback) {
        NimServer server = NimServer.get();
        tell(chatId, "hangUp", new AVChatCommonEvent(chatId, connection.account));
        for (String party : server.chats.getOrDefault(chatId, Collections.emptySet())) {
            NimConnection device = server.online.get(party);
            if (device != null && device.avChat.currentChatId == chatId) {
                device.avChat.currentChatId = 0;
            }
        }
        server.chats.remove(chatId);
        if (currentChatId == chatId) {
            currentChatId = 0;
        }
        answer(callback, 200, null);
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        tell(chatId, "control", new AVChatControlEvent(chatId, connection.account, command));
        answer(callback, 200, null);
    }

    /** Fails with 417 when the room exists. */
    public void createRoom(String roomName, String extraMessage, AVChatCallback<AVChatChannelInfo> callback) {
        NimServer server = NimServer.get();
        if (server.rooms.containsKey(roomName)) {
            answer(callback, 417, null);
            return;
        }
        long chatId = server.nextId();
        server.chats.put(chatId, new HashSet<>());
        server.rooms.put(roomName, chatId);
        answer(callback, 200, new AVChatChannelInfo());
    }

    /** Fails with 404 when no such room is open. */
    public void joinRoom(String roomName, AVChatCallback<AVChatData> callback) {
        NimServer server = NimServer.get();
        Long chatId = server.rooms.get(roomName);
        if (chatId == null) {
            answer(callback, 404, null);
            return;
        }
        server.chats.get(chatId).add(connection.account);
        currentChatId = chatId;
        answer(callback, 200, new AVChatData(chatId, connection.account, 0, roomName));
    }

    /** The room closes when its last member leaves. */
    public void leaveRoom(String roomName, AVChatCallback<Void> callback) {
        NimServer server = NimServer.get();
        Long chatId = server.rooms.get(roomName);
        if (chatId != null) {
            Set<String> members = server.chats.get(chatId);
            members.remove(connection.account);
            if (members.isEmpty()) {
                server.chats.remove(chatId);
                server.rooms.remove(roomName);
            }
            if (currentChatId == chatId) {
                currentChatId = 0;
            }
        }
        answer(callback, 200, null);
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startAVRecording() {
        recording = true;
    }

    public void stopAVRecording() {
        recording = false;
    }

    private void tell(long chatId, String event, Object value) {
        NimServer server = NimServer.get();
        for (String party : server.chats.getOrDefault(chatId, Collections.emptySet())) {
            NimConnection device = server.online.get(party);
            if (device != null && device != connection) {
                device.fire(event, value);
            }
        }
    }

    /**
     * Only onSuccess or onFailed is ever called here, posted to the main thread; unlike the SDK,
     * no call in this stub reports onException.
     */
    private <T> void answer(AVChatCallback<T> callback, int code, T result) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            });
        }
    }
}
