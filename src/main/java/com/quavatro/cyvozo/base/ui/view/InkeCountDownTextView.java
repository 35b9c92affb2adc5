/*
 * Button-like text view that shows "获取验证码" and locks itself during a countdown. setTime builds a
 * CountDownTimer. A click then disables the view, shows the seconds left on each tick, and
 * restores the text and background when time runs out. reset cancels the timer and rebuilds it,
 * and detaching from the window calls reset so no timer keeps running. Before setTime is called, a
 * click does only the normal click handling.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

public class InkeCountDownTextView extends TextView {
    private CountDownTimer timer;
    /**
     * Stored so reset can build a new timer of the same length.
     */
    private int duration;

    public InkeCountDownTextView(Context context) {
        super(context);
        setupView();
    }

    public InkeCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public InkeCountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        setText("获取验证码");
        setEnabled(true);
        setBackgroundResource(R.drawable.bg_btn_count_down);
    }

    public void setTime(int second) {
        duration = second;
        // Example: setTime(60) gives a 60000 ms timer that ticks every 1000 ms. The division drops
        // the remainder, so 59999 ms left shows "59s".
        timer = new CountDownTimer(second * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setClickable(true);
                setBackgroundResource(R.drawable.bg_btn_count_down);
                setText("获取验证码");
            }
        };
    }

    @Override
    public boolean performClick() {
        // The countdown starts before super.performClick, so click listeners already see the view
        // disabled.
        startCountDown();
        return super.performClick();
    }

    private void startCountDown() {
        if (timer != null) {
            setEnabled(false);
            setClickable(false);
            setBackgroundResource(R.drawable.btn_count_down_disable);
            timer.start();
        }
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            setText("获取验证码");
            setEnabled(true);
            setClickable(true);
            setBackgroundResource(R.drawable.bg_btn_count_down);
            // Builds a new timer from the stored duration so the next click starts a full
            // countdown.
            setTime(duration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            reset();
        }
        super.onDetachedFromWindow();
    }
}
