// Stand-in for the NetEase IM SDK's AudioRecorder: records AMR through Android's MediaRecorder into the
// cache folder, stops by itself after maxDuration seconds and reports through IAudioRecordCallback, lengths in ms.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxReached = new Runnable() {
        @Override
        public void run() {
            stop();
            callback.onRecordReachedMaxTime(maxDuration * 1000);
        }
    };
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public boolean startRecord() {
        if (recorder != null) {
            return false;
        }
        callback.onRecordReady();
        file = new File(context.getCacheDir(), "audio/" + UUID.randomUUID() + ".amr");
        file.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getPath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            callback.onRecordFail();
            return false;
        }
        recorder.start();
        startTime = SystemClock.elapsedRealtime();
        callback.onRecordStart(file, recordType);
        handler.postDelayed(maxReached, maxDuration * 1000L);
        return true;
    }

    public void completeRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        long length = stop();
        if (cancel) {
            file.delete();
            callback.onRecordCancel();
        } else {
            callback.onRecordSuccess(file, length, recordType);
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    private long stop() {
        handler.removeCallbacks(maxReached);
        recorder.stop();
        recorder.release();
        recorder = null;
        return SystemClock.elapsedRealtime() - startTime;
    }
}
