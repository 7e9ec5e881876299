/*
 * Maps each animation kind to its animator class. getAnimator builds a fresh animator on every
 * call, so each playback owns its own AnimatorSet and cancelling one leaves the others running.
 */
package com.brivazo.im.anim;

/**
 * The view animations there are.
 */
public enum AnimCollect {
    BounceInDown(BounceInDownAnimator.class),
    BounceInUp(BounceInUpAnimator.class),
    FlipInX(FlipInXAnimator.class),
    FlipOutX(FlipOutXAnimator.class),
    SlideOutUp(SlideOutUpAnimator.class),
    ZoomIn(ZoomInAnimator.class),
    ZoomOut(ZoomOutAnimator.class);

    private final Class<? extends BaseViewAnimator> animatorClass;

    AnimCollect(Class<? extends BaseViewAnimator> animatorClass) {
        this.animatorClass = animatorClass;
    }

    public BaseViewAnimator getAnimator() {
        try {
            // newInstance needs an accessible no-argument constructor; any reflective failure is
            // rethrown unchecked.
            return animatorClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
