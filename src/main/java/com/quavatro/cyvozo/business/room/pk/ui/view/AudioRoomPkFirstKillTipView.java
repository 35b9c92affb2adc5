/*
 * Shows a timed tip with looping bounce and blink animations and a per-second countdown in its
 * text, then hides itself when the count reaches zero. show() starts the three animators and hands
 * the delay to setCountDownTime, which shortens it by the time already spent in the room and runs
 * an Rx interval on the main thread. hide() is the one teardown path: it makes the view GONE and
 * cancels the animators and the countdown, and it also runs on detach.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AudioRoomPkFirstKillTipView extends CustomBaseViewRelative {
    /**
     * Holds the running countdown so a new show() or hide() can unsubscribe it; null when no
     * countdown is active.
     */
    private Subscription countDownSubscription;

    TextView tipText;
    View ovalView;
    View handView;
    ObjectAnimator textAnimator;
    ObjectAnimator ovalAnimator;
    ObjectAnimator handAnimator;

    public AudioRoomPkFirstKillTipView(Context context) {
        super(context);
    }

    public AudioRoomPkFirstKillTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        tipText = findViewById(R.id.tv_pk_bg);
        ovalView = findViewById(R.id.iv_pk_oval);
        handView = findViewById(R.id.iv_pk_hand);
    }

    public void show(int delayTime) {
        // A delay of 0 or 1 second is too short to show, so the tip is hidden instead, which also
        // stops anything left running.
        if (delayTime <= 1) {
            hide();
            return;
        }
        startTextAnimation();
        startHandAnimation();
        startOvalAnimation();
        setCountDownTime(delayTime);
    }

    private void startTextAnimation() {
        if (null == tipText) {
            return;
        }
        // Skips rebuilding while a previous loop is still running, so repeated show() calls keep
        // one animator per view.
        if (null != textAnimator && textAnimator.isRunning()) {
            return;
        }
        // Six evenly spaced keyframes over 2000 ms give five 400 ms steps: down 7dp and back twice
        // in the first 1600 ms, then 400 ms at rest before the loop repeats.
        PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat("translationY", 0, DensityUtil.dp2px(getContext(), 7), 0, DensityUtil.dp2px(getContext(), 7), 0, 0);
        textAnimator = ObjectAnimator.ofPropertyValuesHolder(tipText, translationYHolder);
        textAnimator.setDuration(2000);
        textAnimator.setRepeatCount(ValueAnimator.INFINITE);
        textAnimator.start();
    }

    private void startHandAnimation() {
        if (null == handView) {
            return;
        }
        if (null != handAnimator && handAnimator.isRunning()) {
            return;
        }
        // Same keyframe timing as the text, with a 10dp drop for the hand.
        PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat("translationY", 0, DensityUtil.dp2px(getContext(), 10), 0, DensityUtil.dp2px(getContext(), 10), 0, 0);
        handAnimator = ObjectAnimator.ofPropertyValuesHolder(handView, translationYHolder);
        handAnimator.setDuration(2000);
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handAnimator.start();
    }

    private void startOvalAnimation() {
        if (null == ovalView) {
            return;
        }
        if (null != ovalAnimator && ovalAnimator.isRunning()) {
            return;
        }
        // Same timing as the text: the oval fades in and out twice, then stays transparent for the
        // last 400 ms of each loop.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0, 1, 0, 1, 0, 0);
        ovalAnimator = ObjectAnimator.ofPropertyValuesHolder(ovalView, alphaHolder);
        ovalAnimator.setDuration(2000);
        ovalAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ovalAnimator.start();
    }

    public void hide() {
        setVisibility(View.GONE);
        stopAnimations();
    }

    private void stopAnimations() {
        // Animators are nulled after cancel so the next show() builds fresh ones instead of being
        // stopped by the isRunning guard.
        if (null != textAnimator && textAnimator.isRunning()) {
            textAnimator.cancel();
            textAnimator.removeAllListeners();
            textAnimator = null;
        }
        if (null != handAnimator && handAnimator.isRunning()) {
            handAnimator.cancel();
            handAnimator.removeAllListeners();
            handAnimator = null;
        }

        if (null != ovalAnimator && ovalAnimator.isRunning()) {
            ovalAnimator.cancel();
            ovalAnimator.removeAllListeners();
            ovalAnimator = null;

        }
        cancelCountDown();

    }

    private void setCountDownTime(int totalSeconds) {
        // Drops any earlier countdown first, so two intervals never update the text at once.
        cancelCountDown();
        // Time already spent in the room is subtracted only when it exceeds 2 seconds; for example
        // 10 with 3 elapsed counts down from 7, while 2 elapsed leaves 10.
        long enterElapsed = RoomPkManager.getInstance().getEnterElapsed();
        if (enterElapsed > 2) {
            totalSeconds -= enterElapsed;
        }
        if (totalSeconds <= 0) {
            cancelCountDown();
            hide();
            return;
        }
        setVisibility(VISIBLE);
        if (null != tipText) {
            tipText.setText(String.format(getContext().getResources().getString(R.string.room_pk_match_first_kill_tip), totalSeconds + ""));
        }
        final int total = totalSeconds;
        // interval emits 0 at once and then every second; take(total + 1) yields ticks 0..total,
        // so with total 3 the text reads 3 (the first tick repeats the value set above), 2, 1, and
        // tick 3 about three seconds in hides the view.
        countDownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(totalSeconds + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The final tick hides the view, and hide() unsubscribes this subscription
                        // through cancelCountDown.
                        if (total - aLong == 0) {
                            hide();
                        } else {
                            if (null != tipText) {
                                tipText.setText(String.format(getContext().getResources().getString(R.string.room_pk_match_first_kill_tip), (total - aLong) + ""));
                            }
                        }
                    }
                });
    }

    private void cancelCountDown() {
        if (null != countDownSubscription) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the infinite animators and the interval so neither outlives the window.
        hide();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pop_room_pk_first_kill_tip;
    }
}
