/*
 * Text view that counts down after a click before another verification code can be requested.
 * setTime must be called first to build the timer; performClick then starts it, disabling the view
 * and showing the remaining seconds each second until it finishes or is reset. resetCountDown
 * cancels the timer and rebuilds it from the stored total, and detaching from the window cancels
 * it.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时控件.
 */
public class VerifyCodeCountDownTextView extends TextView {

    private CountDownTimer timer;

    /**
     * Kept so resetCountDown can rebuild a fresh timer with the same length.
     */
    private int totalSeconds;
    private boolean counting = false;

    public VerifyCodeCountDownTextView(Context context) {
        super(context);
        initView();
    }

    public VerifyCodeCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerifyCodeCountDownTextView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.setText("获取验证码");
        this.setEnabled(true);
    }

    /**
     * 设置时间.
     *
     * @param secondNum 具体的秒数
     */
    public void setTime(int secondNum) {
        totalSeconds = secondNum;
        // Length and one-second interval are given in milliseconds, so 60 becomes 60000 ms; each
        // tick shows whole seconds left, for example 45000 ms shows "45s".
        timer = new CountDownTimer(secondNum * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                VerifyCodeCountDownTextView.this.setText(String.format("重发验证码(%s)", millisUntilFinished / 1000 + "s"));
            }

            @Override
            public void onFinish() {
                VerifyCodeCountDownTextView.this.setEnabled(true);
                VerifyCodeCountDownTextView.this.setClickable(true);
                counting = false;
                VerifyCodeCountDownTextView.this.setText("获取验证码");
            }
        };
    }

    @Override
    public boolean performClick() {
        // Countdown starts before the click listener runs; without setTime it does nothing.
        startCountDown();
        return super.performClick();
    }

    /**
     * 触发时调用--启动倒计.
     */
    public void startCountDown() {
        // Both enabled and clickable are turned off so no further click starts a second run.
        if (timer != null) {
            setEnabled(false);
            setClickable(false);
            counting = true;
            timer.start();
        }
    }

    /**
     * 重置倒计.
     */
    public void resetCountDown() {
        if (timer != null) {
            timer.cancel();
            this.setText("获取验证码");
            setEnabled(true);
            setClickable(true);
            counting = false;
            // A fresh timer is built from the stored total so the next start counts the full time
            // again.
            setTime(totalSeconds);
        }
    }

    /**
     * 表达现在是否在倒计.
     *
     * @return true or false
     */
    public boolean getIsCountDown() {
        return counting;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Stops ticks from updating a view no longer attached.
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
