package com.brivazo.im.anim;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * A view animation: subclasses put their animators into the agent set in prepare.
 */
public abstract class BaseViewAnimator {
    private final AnimatorSet animatorAgent = new AnimatorSet();

    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return animatorAgent;
    }

    /** Prepares and starts the animation on the view. */
    public void animate(View target, long duration, Interpolator interpolator, Animator.AnimatorListener listener) {
        prepare(target);
        animatorAgent.setDuration(duration);
        if (interpolator != null) {
            animatorAgent.setInterpolator(interpolator);
        }
        if (listener != null) {
            animatorAgent.addListener(listener);
        }
        animatorAgent.start();
    }

    public void cancel() {
        animatorAgent.cancel();
    }
}
