/*
 * Text view that acts as a send-code button and counts down after a click. setTime builds the
 * timer, and performClick disables the view and starts it. Each tick shows the seconds left, and
 * the finish restores the label and clickability. resetCountDown cancels the timer and builds a
 * new one, and detaching from the window cancels it.
 */
package com.wellara.chorus.ktv.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class LoginDialogCountDownTextView extends AppCompatTextView {
    private CountDownTimer timer;
    private int countDownSeconds;

    public LoginDialogCountDownTextView(Context context) {
        super(context);

        resetToInitialState();
    }

    public LoginDialogCountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        resetToInitialState();
    }

    public LoginDialogCountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        resetToInitialState();
    }

    private void resetToInitialState() {
        setText("发验证码");
        setEnabled(true);
    }

    /**
     * Must be called before a click has any effect. For 60 seconds the timer runs 60000 ms with a
     * tick every 1000 ms, and integer division shows 59990 ms as "59s".
     */
    public void setTime(int second) {
        this.countDownSeconds = second;
        timer = new CountDownTimer(second * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                setText(second + "s");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setClickable(true);
                setText("发验证码");
            }
        };
    }

    @Override
    public boolean performClick() {
        // Without setTime the click only goes to the superclass and the view stays enabled.
        if (timer != null) {
            setEnabled(false);
            setClickable(false);
            timer.start();
        }
        return super.performClick();
    }

    public final void resetCountDown() {
        if (timer != null) {
            timer.cancel();
            setText("发验证码");
            setEnabled(true);
            setClickable(true);
            // Rebuilding from the stored seconds leaves a fresh timer ready for the next click.
            setTime(countDownSeconds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
