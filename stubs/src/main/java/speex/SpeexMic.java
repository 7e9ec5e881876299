// Stand-in for a device: the phone's microphone with the Speex voice encoder (narrow band, 8 kbit/s), which
// can't be had here. It hears a steady voice and hands out one 20-byte frame for each 20 ms of the clock.
package speex;

import android.os.SystemClock;

/** The microphone with its encoder, recording from a given moment of the uptime clock. */
public class SpeexMic {
    public static final int FRAME_MS = 20;
    public static final int FRAME_BYTES = 20;
    /** Loudness of the voice it hears (0..32767). */
    private static final int VOLUME = 3000;

    private final long start;
    private long frames;

    /** Records from this moment of {@link SystemClock#uptimeMillis()}. */
    public SpeexMic(long startUptimeMillis) {
        start = startUptimeMillis;
    }

    /** The encoded frames recorded since the last read, up to this moment of the uptime clock. */
    public synchronized byte[] read(long untilUptimeMillis) {
        long due = Math.max(0, (untilUptimeMillis - start) / FRAME_MS);
        int n = (int) Math.max(0, due - frames);
        byte[] out = new byte[n * FRAME_BYTES];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((frames + i / FRAME_BYTES) * 31 + i % FRAME_BYTES);
        }
        frames += n;
        return out;
    }

    /** Loudness of the last frames read. */
    public int volume() {
        return VOLUME;
    }

    public void close() {
    }
}
