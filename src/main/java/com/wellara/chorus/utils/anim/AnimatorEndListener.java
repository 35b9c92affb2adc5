/*
 * Implements start, cancel and repeat as no-ops, so a subclass writes only onAnimationEnd.
 */
package com.wellara.chorus.utils.anim;

import android.animation.Animator;

/**
 * An animator listener that only needs the end.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Re-declared abstract, so every subclass must supply the end handling.
     */
    @Override
    public abstract void onAnimationEnd(Animator animation);

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
