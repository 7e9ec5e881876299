/*
 * Grows the view from 45% to full size on both axes while fading it in, all in one set.
 */
package com.brivazo.im.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomInAnimator extends BaseViewAnimator {
	@Override
	public void prepare(View target) {
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "scaleX", 0.45f, 1f),
				ObjectAnimator.ofFloat(target, "scaleY", 0.45f, 1f),
				ObjectAnimator.ofFloat(target, "alpha", 0f, 1f)
		);
	}
}
