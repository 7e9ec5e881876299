package com.brivazo.im.audio.biz;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.support.audio.AudioTaskCallback;
import com.brivazo.im.ui.activity.MessageActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import speex.SpeexMic;

/**
 * Records the microphone as Speex frames into a file while recording is on (runs on its own thread): the volume
 * goes to the chat (30), recording stops by itself at 60 s (31 to the chat). The callbacks come on the main
 * thread: the elapsed time every tenth of a second (1) and the end (0, with the recorded length, which is the time
 * from setRecording(true) to setRecording(false)).
 */
public class AudioRecordHandler implements Runnable {
    private static final long MAX_MILLIS = 60 * 1000;

    private final String savePath;
    private final AudioTaskCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean recording;
    private volatile long start;
    private volatile long stop = -1;
    private volatile float recordTime;

    public AudioRecordHandler(String savePath, AudioTaskCallback callback) {
        this.savePath = savePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        SpeexMic mic = new SpeexMic(start);
        long lastTick = start;
        try (OutputStream out = new FileOutputStream(savePath)) {
            while (recording) {
                long now = SystemClock.uptimeMillis();
                if (now - start >= MAX_MILLIS) {
                    out.write(mic.read(start + MAX_MILLIS));
                    recordTime = MAX_MILLIS / 1000f;
                    post(HandlerConstant.RECORD_AUDIO_TOO_LONG, null);
                    break;
                }
                out.write(mic.read(now));
                post(HandlerConstant.RECEIVE_MAX_VOLUME, mic.volume());
                recordTime = (now - start) / 1000f;
                if (now - lastTick >= 100) {
                    lastTick = now;
                    report(1, recordTime);
                }
                Thread.sleep(20);
            }
            if (stop >= 0) {
                out.write(mic.read(stop));
                recordTime = (stop - start) / 1000f;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            mic.close();
        }
        recording = false;
        report(0, recordTime);
    }

    private void report(final int result, final float time) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(result, time);
            }
        });
    }

    private static void post(int what, Object obj) {
        Handler ui = MessageActivity.getUiHandler();
        if (ui != null) {
            ui.sendMessage(ui.obtainMessage(what, obj));
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** On: recording starts now. Off: it ends now, and the recorded length is known at once. */
    public void setRecording(boolean recording) {
        long now = SystemClock.uptimeMillis();
        if (recording) {
            start = now;
            stop = -1;
        } else if (this.recording) {
            stop = Math.min(now, start + MAX_MILLIS);
            recordTime = (stop - start) / 1000f;
        }
        this.recording = recording;
    }

    public float getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(float recordTime) {
        this.recordTime = recordTime;
    }
}
