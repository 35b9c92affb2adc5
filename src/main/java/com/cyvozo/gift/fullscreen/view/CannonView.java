package com.cyvozo.gift.fullscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.cyvozo.gift.R;
import com.cyvozo.gift.animation.listener.CannonListener;

/**
 * Plays a one-shot cannon animation built from an inflated layout of image views. The constructor
 * inflates the layout and prepares two translation animators. startShot plays the animators
 * together to jolt the fuse, runs frame-by-frame fire bursts twice, then hides the view and
 * notifies the optional listener. All later steps are driven by animator callbacks and runnables
 * posted through cannonBody, so they run in order on the view's message queue.
 */
public class CannonView extends RelativeLayout {

    /**
     * Kept for loading the fire drawables in startFireAnimation.
     */
    private Context context;
    private View rootView;
    private LayoutInflater inflater;

    // Views
    private RelativeLayout cannonBodyLayout;
    private ImageView cannonBody;
    private ImageView cannonBodyFire;
    private ImageView cannonBodyFuse;
    private ImageView cannonBodyFuseFire;
    private RelativeLayout cannonFireLayout;
    private ImageView cannonFire;
    private LinearLayout bodyFuseLayout;

    /**
     * May be null; both places that call it check for null first.
     */
    private CannonListener listener;

    // Animator
    private ObjectAnimator moveXAnimator;
    private ObjectAnimator moveYAnimator;

    /**
     * Views and animators are ready once construction returns, so startShot can be called right
     * away.
     */
    public CannonView(Context context, CannonListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
        initAnimators();
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the inflated tree becomes this view's child and the returned root
        // is this view, so the lookups below search the inflated layout.
        rootView = inflater.inflate(R.layout.cannon_view, this, true);

        cannonBodyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cannon_body);
        cannonBody = (ImageView) rootView.findViewById(R.id.iv_cannon_body);
        cannonBodyFire = (ImageView) rootView.findViewById(R.id.iv_cannon_body_fire);
        cannonBodyFuse = (ImageView) rootView.findViewById(R.id.iv_cannon_body_fuse);
        cannonBodyFuseFire = (ImageView) rootView.findViewById(R.id.iv_cannon_body_fuse_fire);
        cannonFireLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cannon_fire);
        cannonFire = (ImageView) rootView.findViewById(R.id.iv_cannon_fire);
        bodyFuseLayout = (LinearLayout) rootView.findViewById(R.id.ll_cannon_body_fuse);
    }

    private void initAnimators() {
        // A measure spec of 0 means unspecified mode with a zero hint, so the fuse layout gets its
        // natural size before its first layout pass.
        bodyFuseLayout.measure(0, 0);
        // Raises the cannon body above its siblings in its parent so it draws over them.
        cannonBody.bringToFront();
        // Both animators shift the fuse layout 20 pixels right and down from its laid-out
        // position; startShot plays them together over 500 ms.
        moveXAnimator = ObjectAnimator.ofFloat(bodyFuseLayout, "translationX", 0, 20);
        moveYAnimator = ObjectAnimator.ofFloat(bodyFuseLayout, "translationY", 0, 20);
    }

    /**
     * Precondition: the view's drawable must be an AnimationDrawable, or the cast throws
     * ClassCastException. The view is made visible before its frames start.
     */
    private void startFrameAnimation(final ImageView imageView) {
        imageView.setVisibility(VISIBLE);
        AnimationDrawable bodyFireAnimation = (AnimationDrawable) imageView.getDrawable();
        imageView.setImageDrawable(bodyFireAnimation);
        bodyFireAnimation.start();
    }

    /**
     * Each burst reloads the three drawables from resources before starting the body flash and the
     * body frames together.
     */
    private void startFireAnimation() {
        // Brings the flash in front of the body, which initAnimators had raised above it.
        cannonBodyFire.bringToFront();
        cannonBodyFire.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cannon_body_fire_anim));
        cannonBody.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cannon_body_anim));
        cannonFire.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cannon_fire_anim));

        startFrameAnimation(cannonBodyFire);
        startFrameAnimation(cannonBody);

        cannonBody.postDelayed(new Runnable() { // invoke cannonFire animation on the next message loop
            @Override
            public void run() {
                // Hidden first; startFrameAnimation then makes it visible as its frames begin.
                cannonFire.setVisibility(GONE);
                startFrameAnimation(cannonFire);
            }
        }, 0);
    }

    /**
     * Timing from the call: the fuse moves from 0 to 500 ms. The first fire burst starts at 500 ms
     * and the second at 1500 ms. The view hides and the listener is called at 2000 ms.
     */
    public void startShot() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveXAnimator, moveYAnimator);
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // show cannonBodyFuseFire
                bodyFuseLayout.setVisibility(VISIBLE);
                // The fuse-fire frames run while the fuse is moving; its drawable in the layout
                // must be an AnimationDrawable.
                startFrameAnimation(cannonBodyFuseFire);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fuse is hidden the moment the movement ends, just before the first burst.
                bodyFuseLayout.setVisibility(GONE);
                // start fire animation
                startFireAnimation();
                cannonBody.postDelayed(new Runnable() { // wait for 1 seconds to invoke fire animation
                    @Override
                    public void run() {
                        startFireAnimation();
                    }
                }, 1000);

                cannonBody.postDelayed(new Runnable() { // wait for 1.5 seconds to hide view
                    @Override
                    public void run() {
                        hideAndFinish();
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Releases both animators, then reports completion; it runs after onCannonHidden, so the
     * listener hears about the hide first.
     */
    private void onShotFinished() {
        cancelAnimators();
        if (listener != null) {
            listener.onAnimationFinished();
        }
    }

    private void hideAndFinish() {
        // INVISIBLE hides the view but keeps its space in the parent's layout.
        setVisibility(INVISIBLE);
        if (listener != null) {
            listener.onCannonHidden();
        }
        onShotFinished();
    }

    /**
     * Clears listeners, cancels and nulls each animator; the null checks let it run more than once
     * without failing.
     */
    private void cancelAnimators() {
        if (moveXAnimator != null) {
            moveXAnimator.removeAllUpdateListeners();
            moveXAnimator.removeAllListeners();
            moveXAnimator.cancel();
            moveXAnimator = null;
        }
        if (moveYAnimator != null) {
            moveYAnimator.removeAllUpdateListeners();
            moveYAnimator.removeAllListeners();
            moveYAnimator.cancel();
            moveYAnimator = null;
        }
    }


}
