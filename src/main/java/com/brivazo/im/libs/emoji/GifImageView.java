/*
 * Shows an animated GIF by decoding its bytes with GifDecoder and walking the frames on a
 * background thread, which posts each frame to the main thread to set as the image. setBytes and
 * startAnimation start a thread only when animation is switched on, a decoder exists and no thread
 * is recorded. stopAnimation and clear interrupt and drop the recorded thread. On each frame the
 * worker checks that it is still the recorded thread, so a replaced thread exits. A static flag
 * set by stopAllThread ends every instance's loop at its next frame. After clear, a running thread
 * that leaves its loop posts a main-thread cleanup that recycles the bitmap and resets the decoder
 * and thread.
 */
package com.brivazo.im.libs.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView implements Runnable {

    private static final String TAG = "GifDecoderView";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it is shared by every instance; stopAllThread sets it and the next setBytes on
     * any instance clears it.
     */
    private static volatile boolean isAllThreadStopped = false;

    private volatile boolean isAnimating;
    private GifDecoder gifDecoder;
    private Bitmap tmpBitmap;
    /**
     * Recorded worker; a thread keeps drawing frames only while it is the one stored here.
     */
    private volatile Thread animationThread;
    /**
     * Set by clear; read by the worker after its loop, and reset by cleanupRunnable.
     */
    private volatile boolean shouldClear;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Signals all animation threads of GifImageView to stop.
     */
    public static void stopAllThread() {
        isAllThreadStopped = true;
    }

    /**
     * set the bytes to be decoded, the GifImageView will initial a thread and
     * start this thread automatically if isAnimating is true
     *
     * @param bytes
     */
    public void setBytes(byte[] bytes) {
        gifDecoder = new GifDecoder();
        try {
            gifDecoder.read(bytes);
        } catch (OutOfMemoryError e) {
            // With no decoder, canStart fails, so no thread starts after an out-of-memory decode.
            gifDecoder = null;
            e.printStackTrace();
            return;
        }
        // After a global stop, the old thread is interrupted and forgotten so that canStart can
        // pass for the new bytes.
        if (isAllThreadStopped && animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
        // Clearing the static flag also affects other instances whose threads have not yet seen
        // the stop.
        isAllThreadStopped = false;
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    public void startAnimation() {
        isAnimating = true;
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    public void stopAnimation() {
        isAnimating = false;
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public void clear() {
        isAnimating = false;
        shouldClear = true;
        stopAnimation();
    }

    /**
     * animationThread must be null, so a second thread never starts while one is running;
     * stopAnimation, setBytes after stopAllThread and cleanup null it.
     */
    private boolean canStart() {
        return this.isAnimating && this.gifDecoder != null && this.animationThread == null;
    }

    @Override
    public void run() {
        if (!shouldClear) {
            int n = gifDecoder.getFrameCount();
            // The delay is worked out once per run from the frame count and used for every frame.
            int sleepTime = calculateSleepTime(n);
            do {
                for (int i = 0; i < n; i++) {
                    if (isAllThreadStopped)
                        return;

                    // A thread that stopAnimation nulled, or that a newer thread replaced, fails
                    // this identity check and stops.
                    if (isAnimating && animationThread == Thread.currentThread()) {
                        try {
                            tmpBitmap = gifDecoder.getNextFrame();
                            handler.post(updateResults);
                        } catch (ArrayIndexOutOfBoundsException|IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // The decoder advances even when getNextFrame threw, so a bad frame is
                        // skipped rather than retried forever.
                        gifDecoder.advance();
                        try {
                            // An interrupt from stopAnimation wakes the sleep early; the exception
                            // is ignored and the loop conditions then end the run.
                            Thread.sleep(sleepTime);
                        } catch (Exception ex) {
                        }
                    } else {
                        // Leaves the frame loop, and the do-while ends as well because isAnimating
                        // is false or this thread was replaced.
                        break;
                    }
                }
            } while (isAnimating && n > 0 && animationThread == Thread.currentThread());
            // clear sets this flag before interrupting, so a thread stopped by clear posts cleanup
            // once it leaves the loop.
            if (shouldClear) {
                handler.post(cleanupRunnable);
            }
        } else {
            handler.post(cleanupRunnable);
        }
    }

    private int calculateSleepTime(int n) {
        // the more frames the gif has, the shorter each frame is shown
        int framesCount = Math.max(1, (int) Math.ceil(1.0 * n / 10));
        // Example: 25 frames gives ceil(2.5) = 3 and a delay of 150 / 3 = 50 ms; 0 to 10 frames
        // give 150 ms.
        int sleepTime = 150 / framesCount;
        return sleepTime;
    }

    private final Runnable updateResults = new Runnable() {
        public void run() {
            // Cleanup may recycle the bitmap before this posted runnable runs, so a recycled
            // bitmap is never set.
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                GifImageView.this.setImageBitmap(tmpBitmap);
            }
        }
    };

    /**
     * Runs on the main thread after the worker ends; nulling animationThread lets canStart pass
     * again once new bytes arrive.
     */
    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                tmpBitmap.recycle();
            }

            tmpBitmap = null;
            gifDecoder = null;
            animationThread = null;
            shouldClear = false;
        }
    };
}
