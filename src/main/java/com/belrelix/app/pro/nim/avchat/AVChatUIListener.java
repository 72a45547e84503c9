/*
 * Callbacks for call UI actions: answering, refusing and hanging up calls, plus camera, mute,
 * speaker, recording and audio/video switching.
 */
package com.belrelix.app.pro.nim.avchat;

public interface AVChatUIListener {

    void onHangUp();

    void onReceive();

    void onRefuse();

    void closeCamera();

    void switchCamera();

    void toggleMute();

    void audioSwitchVideo();

    void toggleSpeaker();

    void toggleRecord();

    void videoSwitchAudio();
}
