/*
 * Fluent builder: it collects an animation kind, a duration, an interpolator and a listener.
 * playOn then creates a new animator from the kind, starts it on the view and returns a handle
 * whose stop cancels only that animator. The settings may be chained in any order before playOn.
 * One builder can play more than once, each time with a fresh animator and the same settings.
 */
package com.brivazo.im.anim;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

/**
 * Plays a view animation: MGAnimManager.with(kind).duration(ms).interpolate(i).withListener(l).playOn(view).
 */
public class MGAnimManager {
    private final AnimCollect kind;
    /**
     * One second is used when duration is never called.
     */
    private long duration = 1000;
    private Interpolator interpolator;
    private Animator.AnimatorListener listener;

    private MGAnimManager(AnimCollect kind) {
        this.kind = kind;
    }

    public static MGAnimManager with(AnimCollect kind) {
        return new MGAnimManager(kind);
    }

    public MGAnimManager duration(long ms) {
        duration = ms;
        return this;
    }

    public MGAnimManager interpolate(Interpolator i) {
        interpolator = i;
        return this;
    }

    public MGAnimManager withListener(Animator.AnimatorListener l) {
        listener = l;
        return this;
    }

    public MGAnimString playOn(View target) {
        BaseViewAnimator animator = kind.getAnimator();
        animator.animate(target, duration, interpolator, listener);
        return new MGAnimString(animator);
    }

    /** A running animation. */
    public static class MGAnimString {
        private final BaseViewAnimator animator;

        MGAnimString(BaseViewAnimator animator) {
            this.animator = animator;
        }

        public void stop() {
            animator.cancel();
        }
    }
}
