/*
 * Acts as a verification-code button with a built-in countdown. setTime builds a CountDownTimer, a
 * click disables the view, swaps its background and starts that timer, and either the timer's
 * finish or the view's detach restores the idle label, background and clickability. Until setTime
 * has run, a click only reaches the normal click handling and the view stays enabled.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quavatro.cyvozo.R;

public class LoginDialogCountDownTextView extends AppCompatTextView {

    private CountDownTimer countDownTimer;
    private int totalTime;

    public LoginDialogCountDownTextView(Context context) {
        super(context);
        initView();
    }

    public LoginDialogCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoginDialogCountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setText("发验证码");
        setEnabled(true);
        setBackgroundResource(R.drawable.bg_login_count_down);
    }

    public void setTime(int totalTime) {
        this.totalTime = totalTime;
        // Counts down totalTime seconds in one-second steps. The timer is only built here and
        // first starts on the next click.
        countDownTimer = new CountDownTimer(totalTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 4999 ms left shows "4s".
                setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setClickable(true);
                setBackgroundResource(R.drawable.bg_login_count_down);
                setText("发验证码");
            }
        };
    }

    /**
     * The countdown starts before super runs, so click listeners already see the view disabled.
     */
    @Override
    public boolean performClick() {
        startCountDown();
        return super.performClick();
    }

    private void startCountDown() {
        if (countDownTimer != null) {
            setEnabled(false);
            setClickable(false);
            setBackgroundResource(R.drawable.btn_count_down_disable);
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops ticks from updating a view that has left the window. When setTime was
        // never called, nothing is reset.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            setEnabled(true);
            setClickable(true);
            setBackgroundResource(R.drawable.bg_login_count_down);
            setText("发验证码");
        }
        super.onDetachedFromWindow();
    }
}
