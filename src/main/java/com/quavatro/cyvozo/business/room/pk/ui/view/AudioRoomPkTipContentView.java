/*
 * Builds the animated content of the PK tip bubble by inflating its layout and driving three child
 * views with endlessly repeating two-second animators. The background and the hand bob down and
 * back twice in each cycle, while the oval fades in and out twice. startAnimations and
 * stopAnimations bracket the run, and the animators are kept in fields so they can be cancelled
 * later.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;

public class AudioRoomPkTipContentView extends RelativeLayout {
    View bgView;
    View ovalView;
    View handView;

    Context context;

    ObjectAnimator bgAnimator;
    ObjectAnimator ovalAnimator;
    ObjectAnimator handAnimator;

    public AudioRoomPkTipContentView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_pop_room_pk_tip, this);

        bgView = findViewById(R.id.tv_pk_bg);
        ovalView = findViewById(R.id.iv_pk_oval);
        handView = findViewById(R.id.iv_pk_hand);
    }

    public void startAnimations() {
        startBgAnimation();
        startHandAnimation();
        startOvalAnimation();
    }

    private void startBgAnimation() {
        if (bgView == null) {
            return;
        }

        // The six keyframes split the 2000 ms into five 400 ms steps: down 7dp, up, down, up, and
        // then a 400 ms rest at 0 before the cycle repeats.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(
                "translationY",
                0,
                DensityUtil.dp2px(getContext(), 7f),
                0,
                DensityUtil.dp2px(getContext(), 7f),
                0, 0);

        bgAnimator = ObjectAnimator.ofPropertyValuesHolder(bgView, translationY);
        bgAnimator.setDuration(2000);
        bgAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        bgAnimator.start();
    }

    private void startHandAnimation() {
        if (handView == null) {
            return;
        }

        // Uses the same timing as the background, with a 10dp drop.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(
                "translationY",
                0,
                DensityUtil.dp2px(getContext(), 10f),
                0,
                DensityUtil.dp2px(getContext(), 10f),
                0, 0);

        handAnimator = ObjectAnimator.ofPropertyValuesHolder(handView, translationY);
        handAnimator.setDuration(2000);
        handAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        handAnimator.start();
    }

    private void startOvalAnimation() {
        if (ovalView == null) {
            return;
        }

        // Alpha goes from 0 to 1 twice, then stays at 0 for the final 400 ms step.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
                "alpha",
                0,
                1,
                0,
                1,
                0, 0);

        ovalAnimator = ObjectAnimator.ofPropertyValuesHolder(ovalView, alpha);
        ovalAnimator.setDuration(2000);
        ovalAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ovalAnimator.start();
    }

    public void stopAnimations() {
        cancelAnimations();
    }

    /**
     * Only running animators are cancelled, and their listeners are removed as well. A missing
     * view leaves its animator null, and that animator is passed over here.
     */
    private void cancelAnimations() {
        if (bgAnimator != null && bgAnimator.isRunning()) {
            bgAnimator.cancel();
            bgAnimator.removeAllListeners();
        }

        if (handAnimator != null && handAnimator.isRunning()) {
            handAnimator.cancel();
            handAnimator.removeAllListeners();
        }

        if (ovalAnimator != null && ovalAnimator.isRunning()) {
            ovalAnimator.cancel();
            ovalAnimator.removeAllListeners();
        }
    }
}
