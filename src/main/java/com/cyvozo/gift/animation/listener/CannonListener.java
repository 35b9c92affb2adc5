package com.cyvozo.gift.animation.listener;

/**
 * Told by CannonView when the firing animation has ended and when the cannon has been hidden.
 */
public interface CannonListener {
    void onAnimationFinished();

    void onCannonHidden();
}
