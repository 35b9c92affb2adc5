/*
 * Non-cancelable notice shown to a user being removed from a room, driven by two one-second
 * tickers on one main-thread handler. show() starts the leave ticker, which counts the button
 * label down from 5 and then calls the listener and closes. showCountDown can start a second
 * clock, shown as HH:mm:ss, that closes the dialog without calling the listener. dismiss() clears
 * every pending tick and the listener, so whichever path closes first stops the other.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.common.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class KickPersonDialog extends CommonDialog {
    private TextView countDownView;
    private TextView hintView;
    private TextView leaveButton;
    private Handler handler = new Handler(Looper.getMainLooper());
    private long leaveCountdown = 5;
    private long countDownTime;
    private SimpleDateFormat timeFormat;
    private OnLeaveListener leaveListener;
    /**
     * Example: after show(), ticks at 1 s through 5 s relabel the button 4, 3, 2, 1, 0, and the
     * fifth tick calls onLeave and closes.
     */
    Runnable leaveTicker = new Runnable() {
        @Override
        public void run() {
            leaveCountdown--;
            leaveButton.setText(String.format(getContext().getResources().getString(R.string.kick_person_leave_time), leaveCountdown));
            if (leaveCountdown <= 0) {
                if(leaveListener != null){
                    leaveListener.onLeave();
                }
                handler.removeCallbacks(leaveTicker);
                try {
                    KickPersonDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    Runnable countDownTicker = new Runnable() {
        @Override
        public void run() {
            countDownTime--;
            // Zero is still shown and the dialog closes on the tick after it, e.g. seconds=3 shows
            // 3, 2, 1, 0 and closes at 4 s.
            if (countDownTime < 0) {
                // Clearing all callbacks also stops the leave ticker; if the leave ticker reaches
                // zero first, its dismiss clears this ticker instead.
                handler.removeCallbacksAndMessages(null);
                try {
                    KickPersonDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                countDownView.setText(formatTime(countDownTime));
                handler.postDelayed(this, 1000);
            }
        }

    };

    public KickPersonDialog(Activity context, boolean cancelable) {
        super(context);
        setOwnerActivity(context);
        setContentView(R.layout.dialog_kick_person);
        // Back-key cancel is turned off whatever value of cancelable is passed in.
        setCancelable(false);
        initViews();
    }

    /**
     * seconds is the countdown length. A value of zero or less starts no timer, and a blank hint keeps the layout
     * text.
     */
    public void showCountDown(long seconds, String hint){
        if(!StringUtils.isEmpty(hint)){
            hintView.setText(hint);
        }

        if(seconds > 0){
            countDownTime = seconds;
            countDownView.setText(formatTime(countDownTime));
            handler.postDelayed(countDownTicker, 1000);
        }
    }

    /**
     * A null listener is ignored, so the listener is cleared only by dismiss().
     */
    public void setOnLeaveListener(OnLeaveListener listener){
        if(listener != null){
            this.leaveListener = listener;
        }
    }

    private void initViews() {
        countDownView = (TextView) findViewById(R.id.tv_kick_count_down_time);
        hintView = (TextView) findViewById(R.id.tv_kick_hint_test);
        leaveButton = (TextView) findViewById(R.id.tv_kick_leave);
        leaveButton.setOnClickListener(this);
        leaveButton.setText(String.format(getContext().getResources().getString(R.string.kick_person_leave_time), leaveCountdown));
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));//设置中国东8区
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Leaving by hand also calls onLeave before closing, the same as the leave ticker
            // reaching zero.
            case R.id.tv_kick_leave:
                if(leaveListener != null){
                    leaveListener.onLeave();
                }
                try {
                    KickPersonDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Treats the seconds as milliseconds from the epoch and formats them with timeFormat, so the
     * hour field follows the zone set in initViews; abs keeps a negative count positive.
     */
    private String formatTime(long count) {
        return timeFormat.format(Math.abs(count * 1000));
    }
    @Override
    public void show() {
        super.show();
        handler.postDelayed(leaveTicker, 1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
        leaveListener = null;
    }

    public interface OnLeaveListener{
        void onLeave();
    }
}
