/*
 * Fades the view out while moving it up by its bottom coordinate within the parent, so its bottom
 * edge ends at the parent's top.
 */
package com.brivazo.im.anim;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ObjectAnimator;

public class SlideOutUpAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        final ViewGroup parent = (ViewGroup) target.getParent();
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 0f),
                ObjectAnimator.ofFloat(target, "translationY", 0f, -target.getBottom())
        );
    }
}
