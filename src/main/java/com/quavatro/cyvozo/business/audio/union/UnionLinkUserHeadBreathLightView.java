/*
 * Breathing light shown around a linked user's head. It is an ImageView that animates its own
 * alpha through three 500 ms animators: fade-in (0 to 1), breath (1 to 0.3 to 1) and fade-out (1
 * to 0). Each animator is built lazily inside its Runnable and started from there. The view
 * listens to all three, so onAnimationEnd decides the next step and posts it to the shared static
 * handler. Detaching drops the listeners and queued runnables, and attaching restores the
 * listeners, so a detached view does not keep chaining steps.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 连麦用户头像呼吸灯
 */
public class UnionLinkUserHeadBreathLightView extends ImageView implements Animator.AnimatorListener {
    /**
     * Static, so all instances share it; on detach an instance removes only its own queued steps.
     */
    public static Handler handler = new Handler();

    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator breathAnimator;
    private ObjectAnimator fadeOutAnimator;
    private Animator currentAnimator;

    /**
     * True from the start of any of the three animators until fade-out ends or an animation is
     * cancelled.
     */
    private Boolean isAnimating = false;
    private Boolean isLooping = false;
    private Boolean isHost = false;

    private int state = -1;

    /**
     * Target of every animator; each constructor sets it to this view itself.
     */
    private ImageView targetView;

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }

    public UnionLinkUserHeadBreathLightView(Context context) {
        super(context);
        targetView = this;
        // Starts fully transparent, so the light only becomes visible once an animator raises
        // alpha.
        setAlpha(0);
    }

    public UnionLinkUserHeadBreathLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        targetView = this;
        setAlpha(0);
    }

    public UnionLinkUserHeadBreathLightView(Context context,
                                            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        targetView = this;
        setAlpha(0);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Remembers whichever animator started most recently.
        currentAnimator = animation;
        isAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {

        // Chaining, traced: when fade-in ends with isLooping true, breath is posted; when breath
        // ends, it is posted again while isLooping stays true, and fade-out is posted once it is
        // false; when fade-out ends, nothing follows and isAnimating is cleared. Posting defers
        // the next start until after this end callback has returned.
        if (animator != fadeOutAnimator) {
            if (isLooping) {
                handler.post(breathRunnable);
            } else {
                handler.post(fadeOutRunnable);
            }
        } else {
            isAnimating = false;
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, so a cancelled fade-in or breath still
        // posts the next step there.
        isAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listeners stops an animator that is still running from posting further
        // steps after detach, but the animators stay cached for reuse.
        if (fadeInAnimator != null) {
            fadeInAnimator.removeAllListeners();
        }
        if (breathAnimator != null) {
            breathAnimator.removeAllListeners();
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeAllListeners();
        }
        if (handler != null) {
            handler.removeCallbacks(fadeInRunnable);
            handler.removeCallbacks(breathRunnable);
            handler.removeCallbacks(fadeOutRunnable);
            handler.removeCallbacks(clearLoopRunnable);
        }
    }

    /**
     * Restores this view as the listener of any cached animator after a reattach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fadeInAnimator != null) {
            // Removing the listener before adding it keeps this view from being registered twice,
            // which would post every chained step twice.
            fadeInAnimator.removeListener(this);
            fadeInAnimator.addListener(this);
        }
        if (breathAnimator != null) {
            breathAnimator.removeListener(this);
            breathAnimator.addListener(this);
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeListener(this);
            fadeOutAnimator.addListener(this);
        }
    }

    private Runnable clearLoopRunnable = new Runnable() {

        @Override
        public void run() {
            isLooping = false;
        }
    };

    private Runnable fadeInRunnable = new Runnable() {

        @Override
        public void run() {
            if (fadeInAnimator == null) {
                // Built on the first run only; later runs restart the same cached animator.
                fadeInAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f);
                fadeInAnimator.setDuration(500);
                fadeInAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
            }
            fadeInAnimator.start();
        }

    };

    private Runnable breathRunnable = new Runnable() {

        @Override
        public void run() {
            if (breathAnimator == null) {
                // Over 500 ms the alpha dips from 1 to 0.3 and back, so each half takes about 250
                // ms, and the decelerate curve is applied across the whole run.
                breathAnimator = ObjectAnimator.ofFloat(targetView, "alpha",
                        1f, 0.3f, 1f);
                breathAnimator.setDuration(500);
                breathAnimator.setInterpolator(new DecelerateInterpolator());
                breathAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
            }
            breathAnimator.start();
        }

    };

    private Runnable fadeOutRunnable = new Runnable() {

        @Override
        public void run() {
            if (fadeOutAnimator == null) {
                fadeOutAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f);
                fadeOutAnimator.setDuration(500);
                fadeOutAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
            }
            fadeOutAnimator.start();
        }
    };
}
