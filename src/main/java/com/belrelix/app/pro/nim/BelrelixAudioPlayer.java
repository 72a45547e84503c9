package com.belrelix.app.pro.nim;

import android.content.Context;
import android.media.MediaPlayer;

import com.netease.nimlib.sdk.media.player.OnPlayListener;

import java.io.IOException;

/**
 * Plays a voice message through MediaPlayer on the stream type given to start, and reports to its
 * OnPlayListener: onPrepared when playing starts, onCompletion at the end, onInterrupt when stopped,
 * onError when the file can't be played.
 */
public class BelrelixAudioPlayer {
    private MediaPlayer player;
    private String path;
    private OnPlayListener listener;

    public BelrelixAudioPlayer(Context context) {
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void start(int streamType) throws IOException {
        stop();
        player = new MediaPlayer();
        player.setAudioStreamType(streamType);
        player.setOnPreparedListener(mp -> {
            mp.start();
            listener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            release();
            listener.onCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            listener.onError("MediaPlayer error " + what);
            return true;
        });
        player.setDataSource(path);
        player.prepareAsync();
    }

    public void stop() {
        if (player != null) {
            release();
            listener.onInterrupt();
        }
    }

    private void release() {
        player.release();
        player = null;
    }
}
