/*
 * Fades the target from fully transparent to opaque through four equal alpha steps on the animator
 * agent.
 */
package com.brivazo.im.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class FlipInXAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 0, 0.25f, 0.5f, 0.75f, 1)
        );
    }
}
