/*
 * Process-wide singleton that plays one Speex file at a time on a background thread. Starting a
 * new playback first interrupts the current player thread, and the player field then points at the
 * newest thread. Only that newest thread may clear playing when it ends, so an older thread that
 * finishes late cannot mark the new playback stopped. Every run still posts the stop message and
 * calls the callback, whether it finished, read nothing or was interrupted.
 */
package com.brivazo.im.audio.biz;

import android.os.Handler;

import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.task.TaskCallback;
import com.brivazo.im.ui.activity.MessageActivity;
import com.brivazo.im.utils.FileUtil;

import speex.SpeexSpeaker;

/**
 * Plays a recorded voice file (Speex frames), one at a time; when it ends or is stopped the chat is told (10, with
 * the path) and so is the caller's callback.
 */
public class AudioPlayerHandler {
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
        // playing is set after stopPlayer on purpose: stopPlayer clears it, so the reverse order
        // would report the new playback as idle.
        stopPlayer();
        playing = true;
        player = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] frames = FileUtil.getFileContent(path);
                    // Null content skips playback, but the finally block still reports the stop.
                    if (frames != null) {
                        new SpeexSpeaker().play(frames, 0, frames.length);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } finally {
                    synchronized (AudioPlayerHandler.this) {
                        if (player == Thread.currentThread()) {
                            playing = false;
                        }
                    }
                    Handler ui = MessageActivity.getUiHandler();
                    if (ui != null) {
                        ui.sendMessage(ui.obtainMessage(HandlerConstant.HANDLER_STOP_PLAY, path));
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
