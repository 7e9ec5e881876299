package com.brivazo.im.audio.biz;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.brivazo.im.task.TaskCallback;
import com.brivazo.im.ui.activity.MessageActivity;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Plays a recorded voice file, one at a time; when it ends or is stopped the chat is told (10, with the path)
 * and so is the caller's callback.
 */
public class AudioPlayerHandler {
    private static final int RATE = 8000;
    private static final AudioPlayerHandler INSTANCE = new AudioPlayerHandler();

    private volatile boolean playing;
    private volatile Thread player;

    public static AudioPlayerHandler getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayer() {
        playing = false;
        Thread t = player;
        if (t != null) {
            t.interrupt();
        }
    }

    public void startPlay(String path) {
        startPlay(path, null);
    }

    public synchronized void startPlay(final String path, final TaskCallback callback) {
        stopPlayer();
        playing = true;
        player = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioTrack track = null;
                try (InputStream in = new FileInputStream(path)) {
                    int size = Math.max(AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
                    track.play();
                    byte[] buf = new byte[size];
                    for (int n; playing && (n = in.read(buf)) > 0; ) {
                        track.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (track != null) {
                        track.release();
                    }
                    playing = false;
                    Handler ui = MessageActivity.getUiHandler();
                    if (ui != null) {
                        ui.sendMessage(ui.obtainMessage(10, path));
                    }
                    if (callback != null) {
                        callback.callback(path);
                    }
                }
            }
        }, "im-audio-player");
        player.start();
    }
}
