/*
 * Fades the target from opaque to fully transparent through four equal alpha steps on the animator
 * agent.
 */
package com.brivazo.im.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class FlipOutXAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1f, 0.75f, 0.5f, 0.25f, 0f)
        );
    }
}
