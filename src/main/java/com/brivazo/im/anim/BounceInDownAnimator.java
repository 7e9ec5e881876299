/*
 * Drops the view in from one view-height above, overshooting 30 pixels down and 10 up before
 * settling, fading in early.
 */
package com.brivazo.im.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class BounceInDownAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 0f, 1f, 1f, 1f),
                ObjectAnimator.ofFloat(target, "translationY", -target.getHeight(), 30f, -10f, 0f)
        );
    }
}
