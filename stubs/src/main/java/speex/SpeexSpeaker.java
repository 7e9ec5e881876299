// Stand-in for a device: the Speex voice decoder with the phone's loudspeaker or earpiece, which can't be had
// here. Playing takes as long on the uptime clock as the frames last (20 ms each).
package speex;

import android.os.SystemClock;

/** Plays encoded voice frames. */
public class SpeexSpeaker {
    /** Decodes and plays the frames; returns when they are played, or throws when the thread is interrupted. */
    public void play(byte[] frames, int offset, int length) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + (long) (length / SpeexMic.FRAME_BYTES) * SpeexMic.FRAME_MS;
        while (SystemClock.uptimeMillis() < end) {
            Thread.sleep(5);
        }
    }
}
