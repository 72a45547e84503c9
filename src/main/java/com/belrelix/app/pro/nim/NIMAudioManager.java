/*
 * Records voice messages and plays audio files through the NIM SDK, and reports results to native
 * code. init must run first: it creates the AMR recorder and the player and attaches a play
 * listener. That listener calls setIsPlayingAudio whenever playback starts or ends. The record
 * callback calls audioRecordComplete when recording succeeds or hits the time limit, using the
 * path saved when recording started. playAudio stores the message id and auto-play flag that the
 * completion callback later passes on.
 */
package com.belrelix.app.pro.nim;

import android.content.Context;
import android.util.Log;

import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;

public class NIMAudioManager {


    /**
     * Created lazily by instance(); startRecord, playAudio and the others use the recorder and
     * player that init creates, so they need init to have run first.
     */
    private static NIMAudioManager _instance = null;
    private final String TAG = "NIMAudioManager";
    private Context context;

    private NIMAudioManager() {

    }

    public static NIMAudioManager instance() {
        if (_instance == null) {
            _instance = new NIMAudioManager();
        }
        return _instance;
    }

    public void init(Context context) {
        this.context = context;

        // audioRecordCallback and maxDuration are field initializers, so they are already set when
        // init passes them to the recorder.
        audioRecorder = new AudioRecorder(context, RecordType.AMR, maxDuration, audioRecordCallback);
        audioPlayer = new BelrelixAudioPlayer(context);
        audioPlayer.setOnPlayListener(new OnPlayListener() {
            @Override
            public void onPrepared() {
                setIsPlayingAudio(true, "");
            }

            @Override
            public void onCompletion() {
                // The message id is passed back only when auto-play was asked for, so native code
                // can go on to the next message; every other end of playback passes an empty id.
                setIsPlayingAudio(false, autoPlayNextAudio ? curPlayMessageId : "");
                Log.d(TAG, "onCompletion");
            }

            @Override
            public void onInterrupt() {
                setIsPlayingAudio(false, "");
                Log.d(TAG, "onInterrupt");
            }

            @Override
            public void onError(String s) {
                setIsPlayingAudio(false, "");
            }

            @Override
            public void onPlaying(long l) {

            }
        });
    }

    private AudioRecorder audioRecorder;
    private final int maxDuration = 120;
    /**
     * Success and reaching the time limit both end in audioRecordComplete; failure and cancel are
     * only logged, so native code hears nothing for them.
     */
    IAudioRecordCallback audioRecordCallback = new IAudioRecordCallback() {
        @Override
        public void onRecordReady() {
            Log.d(TAG, "onRecordReady");
        }

        @Override
        public void onRecordStart(File file, RecordType recordType) {
            // The path is saved at start because onRecordReachedMaxTime gets no file and sends
            // this path.
            audioFilePath = file.getAbsolutePath();
            Log.d(TAG, "onRecordStart audioFilePath: " + audioFilePath);
        }

        // The duration from the SDK is a long and is cast to int for the native call.
        @Override
        public void onRecordSuccess(File file, long duration, RecordType recordType) {
            audioFilePath = file.getAbsolutePath();
            Log.d(TAG, "onRecordSuccess audioFilePath: " + audioFilePath + "  audioLength:" + duration);
            //调用发送音频函数
            audioRecordComplete(audioFilePath, (int) duration);
        }

        @Override
        public void onRecordFail() {
            Log.d(TAG, "onRecordFail");
        }

        @Override
        public void onRecordCancel() {
            Log.d(TAG, "onRecordCancel");
        }

        @Override
        public void onRecordReachedMaxTime(int maxTime) {
            // The recording so far is sent with maxTime as its length, not a measured duration.
            Log.d(TAG, "onRecordReachedMaxTime maxTime:" + maxTime);
            //超时录音也发送
            audioRecordComplete(audioFilePath, maxTime);
        }
    };

    private String audioFilePath;

    /**
     * Playback is stopped first, so recording and playback do not run at once.
     */
    public void startRecord() {
        audioPlayer.stop();
        audioRecorder.startRecord();
    }

    /**
     * The flag goes straight to the SDK recorder; cancelling leads to onRecordCancel, which sends
     * nothing to native code.
     */
    public void completeRecord(boolean cancel) {
        audioRecorder.completeRecord(cancel);
    }

    public boolean isRecording() {
        return audioRecorder.isRecording();
    }

    private BelrelixAudioPlayer audioPlayer;
    private String curPlayMessageId;
    private boolean autoPlayNextAudio;
    OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onInterrupt() {
        }

        @Override
        public void onError(String s) {
            // 播放错误
        }

        @Override
        public void onPlaying(long l) {

        }
    };

    /**
     * The id and flag are stored before start so the completion listener reads this request's
     * values; if setDataSource or start throws, the error is only logged and setIsPlayingAudio is
     * not called.
     */
    public void playAudio(int streamType, String audioFilePath, String messageId, boolean autoPlayNextAudio) {
        /*
        播放音频
        audioFilePath //播放的文件的路径
        messageId //所需播放的messageId 该参数主要用于连续播放
        */
        Log.d(TAG, "streamType:" + streamType + "  audioFilePath:" + audioFilePath + "  messageId:" + messageId);
        try {
            curPlayMessageId = messageId;
            this.autoPlayNextAudio = autoPlayNextAudio;
            audioPlayer.setDataSource(audioFilePath);
            audioPlayer.start(streamType);
            Log.d(TAG, "playAduio start");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void stopPlayAudio() {
        try {
            audioPlayer.stop();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /*
    回调函数
    */
    private native void setIsPlayingAudio(boolean isPlaying, String messageId);

    /**
     * Receives the file path and the length value from onRecordSuccess or onRecordReachedMaxTime.
     */
    private native void audioRecordComplete(String audioPath, int audioLength);
}
