/*
 * Fades this ImageView in, optionally pulses it, then fades it out by chaining ObjectAnimators on
 * its alpha through a Handler. Sending message 1 starts a 500 ms fade-in from 0 to 1. When any
 * animation other than the fade-out ends, the listener sends 2 (pulse) while repeating is true, or
 * 3 (fade-out) otherwise. The fade-out's end clears animating and ends the chain. Clearing
 * repeating, as clearRepeatTask does, makes the running animation's end lead to a fade-out.
 */
package com.wellara.chorus.ktv.ui.room;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class UnionLinkUserHeadBreathLightView extends ImageView implements Animator.AnimatorListener {
    /**
     * True from the start of any animation in the chain until the fade-out ends or an animation is
     * cancelled.
     */
    private Boolean animating = false;
    private Boolean repeating = false;
    private int currentState = -1;
    private Animator currentAnimator;
    private ObjectAnimator alphaInAnimator;
    private ObjectAnimator pulseAnimator;
    private ObjectAnimator fadeOutAnimator;
    /**
     * Uses the no-argument Handler constructor, so messages run on the Looper of the thread that
     * builds the view.
     */
    public Handler animationHandler = new UnionLinkUserHeadBreathLightView.MySelfHandler();
    private Runnable clearRepeatTask = new Runnable() {
        public final void run() {
            repeating = false;
        }
    };
    /**
     * The view itself, so every animation targets its own alpha.
     */
    private ImageView headImage = this;

    public UnionLinkUserHeadBreathLightView(Context context) {
        super(context);
        // Starting fully transparent matches the fade-in, which begins at alpha 0.
        this.headImage.setAlpha(0.0F);
    }

    public UnionLinkUserHeadBreathLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.headImage.setAlpha(0.0F);
    }

    public UnionLinkUserHeadBreathLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.headImage.setAlpha(0.0F);
    }

    public void onAnimationStart(Animator animator) {
        this.currentAnimator = animator;
        this.animating = true;
    }

    public void onAnimationEnd(Animator animator) {
        // Identity check against the last fade-out animator: any other animator ending continues
        // the chain.
        if (animator != this.fadeOutAnimator) {
            if (this.repeating) {
                Message message = new Message();
                message.what = 2;
                this.animationHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 3;
                this.animationHandler.sendMessage(message);
            }
        } else {
            animating = false;
        }

    }

    public void onAnimationCancel(Animator animator) {
        // A cancel sends no message, so the chain stops where it is without a fade-out.
        this.animating = false;
    }

    public void onAnimationRepeat(Animator animator) {
    }

    private final class MySelfHandler extends Handler {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UnionLinkUserHeadBreathLightView.this.alphaInAnimator = ObjectAnimator.ofFloat(UnionLinkUserHeadBreathLightView.this.headImage, "alpha", new float[]{0.0F, 1.0F});
                    UnionLinkUserHeadBreathLightView.this.alphaInAnimator.setDuration(500L);
                    UnionLinkUserHeadBreathLightView.this.alphaInAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
                    UnionLinkUserHeadBreathLightView.this.alphaInAnimator.start();
                    break;
                case 2:
                    // Dips from full opacity to 30% and back within 500 ms, slowing down as each
                    // step ends.
                    UnionLinkUserHeadBreathLightView.this.pulseAnimator = ObjectAnimator.ofFloat(UnionLinkUserHeadBreathLightView.this.headImage, "alpha", new float[]{1.0F, 0.3F, 1.0F});
                    UnionLinkUserHeadBreathLightView.this.pulseAnimator.setDuration(500L);
                    UnionLinkUserHeadBreathLightView.this.pulseAnimator.setInterpolator(new DecelerateInterpolator());
                    UnionLinkUserHeadBreathLightView.this.pulseAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
                    UnionLinkUserHeadBreathLightView.this.pulseAnimator.start();
                    break;
                case 3:
                    UnionLinkUserHeadBreathLightView.this.fadeOutAnimator = ObjectAnimator.ofFloat(UnionLinkUserHeadBreathLightView.this.headImage, "alpha", new float[]{1.0F, 0.0F});
                    UnionLinkUserHeadBreathLightView.this.fadeOutAnimator.setDuration(500L);
                    UnionLinkUserHeadBreathLightView.this.fadeOutAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
                    UnionLinkUserHeadBreathLightView.this.fadeOutAnimator.start();
            }

            super.handleMessage(msg);
        }

    }

}
