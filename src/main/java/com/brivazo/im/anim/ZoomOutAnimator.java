/*
 * Shrinks the view to nothing while fading it out; alpha reaches zero at the midpoint keyframe,
 * when both scales are still 0.3.
 */
package com.brivazo.im.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomOutAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1f, 0f, 0f),
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.3f, 0f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.3f, 0f)
        );
    }
}
