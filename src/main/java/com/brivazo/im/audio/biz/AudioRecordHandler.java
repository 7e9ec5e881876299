package com.brivazo.im.audio.biz;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.brivazo.im.support.audio.AudioTaskCallback;
import com.brivazo.im.ui.activity.MessageActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone into a file while recording is on (runs on its own thread): reports the elapsed time
 * every tenth of a second (callback 1) and the volume level 1..7 to the chat (30), stops by itself at 60 s
 * (31 to the chat) and reports the end (callback 0).
 */
public class AudioRecordHandler implements Runnable {
    private static final int RATE = 8000;
    private static final float MAX_SECONDS = 60f;

    private final String savePath;
    private final AudioTaskCallback callback;
    private volatile boolean recording;
    private volatile float recordTime;

    public AudioRecordHandler(String savePath, AudioTaskCallback callback) {
        this.savePath = savePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        int bufSize = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
        AudioRecord recorder = null;
        long start = System.currentTimeMillis();
        float lastTick = 0;
        try (OutputStream out = new FileOutputStream(savePath)) {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize);
            recorder.startRecording();
            byte[] buf = new byte[RATE / 5];
            while (recording) {
                int n = recorder.read(buf, 0, buf.length);
                if (n > 0) {
                    out.write(buf, 0, n);
                    post(30, level(buf, n));
                }
                recordTime = (System.currentTimeMillis() - start) / 1000f;
                if (recordTime - lastTick >= 0.1f) {
                    lastTick = recordTime;
                    callback.callback(1, recordTime);
                }
                if (recordTime >= MAX_SECONDS) {
                    post(31, null);
                    break;
                }
                if (n <= 0) {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (RuntimeException ignored) {
                }
                recorder.release();
            }
        }
        recording = false;
        callback.callback(0, recordTime);
    }

    private static int level(byte[] buf, int n) {
        long sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            sum += Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8)));
        }
        int avg = (int) (sum / Math.max(1, n / 2));
        return Math.min(7, 1 + avg / 2000);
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

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public float getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(float recordTime) {
        this.recordTime = recordTime;
    }
}
