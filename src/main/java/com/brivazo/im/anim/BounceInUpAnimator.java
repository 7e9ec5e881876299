/*
 * Raises the view from one measured height below, overshooting 30 pixels up and 10 down before
 * settling, fading in early.
 */
package com.brivazo.im.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class BounceInUpAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", target.getMeasuredHeight(), -30f, 10f, 0f),
                ObjectAnimator.ofFloat(target, "alpha", 0f, 1f, 1f, 1f)
        );
    }
}
