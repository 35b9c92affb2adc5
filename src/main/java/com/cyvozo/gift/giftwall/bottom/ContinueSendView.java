/*
 * Overlay that offers a repeat send of the chosen gift, with a countdown. show makes it visible,
 * and restart posts CountdownTask, which redraws the remaining count and reposts itself every 150
 * ms. The task calls onCountdownEnd once the count runs out or the stopped flag is set. Tapping
 * the continue button resets the count to 100 and passes the chosen gift to onContinue. Tapping
 * the root only sets stopped, so the next tick ends the countdown, while finishSend ends it at
 * once unless it is already stopped.
 */
package com.cyvozo.gift.giftwall.bottom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;

public class ContinueSendView extends FrameLayout {

    private View continueSendButton;
    private TextView remainTimeText;
    private boolean stopped = false;
    /**
     * Counter starting at 100: the task renders 100 down to 0 with 150 ms between ticks, about 15
     * seconds in all.
     */
    private int remainingSeconds = 100;
    private CountdownTask refreshTask;
    private ContinueSendListener listener;
    private GiftModel chosenGift;

    public ContinueSendView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.refactor_layout_giftwall_continue, this, true);
        continueSendButton = findViewById(R.id.gift_btn_continue_send);
        remainTimeText = findViewById(R.id.remain_time);
        // Tapping the background does not end the countdown at once; the pending tick sees stopped
        // and reports the end.
        findViewById(R.id.rl_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                stop();
            }
        });
        continueSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the count keeps the running tick chain alive, so each repeat send
                // extends the window.
                resetCountdown();
                if (listener != null && chosenGift != null) {
                    AppLogger.e("mBtnContinue-setOnClickListener:--onclick");
                    listener.onContinue(chosenGift);
                }
            }
        });
        refreshTask = new CountdownTask();
    }

    public void restart() {
        resetCountdown();
        stopped = false;
        if (refreshTask != null) {
            // Any queued tick is removed before posting, so only one chain of CountdownTask runs
            // at a time.
            removeCallbacks(refreshTask);
        }
        post(refreshTask);
    }


    public void setContinueSendListener(ContinueSendListener listener) {
        this.listener = listener;
    }

    public void updateChosenGift(GiftModel giftModel, boolean follow) {
        chosenGift = giftModel;
        // Choosing a new gift stops the countdown and hides the overlay until show is called
        // again.
        stop();
        continueSendButton.setVisibility(View.GONE);
        setVisibility(GONE);
        if (chosenGift != null) {
            AppLogger.e("onChooseGift-chosenGift:" + SafeJsonUtils.toJson(chosenGift));
        }
    }

    public void updateChosenGift(GiftModel chosenGift) {
        this.chosenGift = chosenGift;
        if (chosenGift != null) {
            AppLogger.e("updateChooseGiftModel-chosenGift:" + SafeJsonUtils.toJson(chosenGift));
        }
    }


    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void show() {
        continueSendButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        restart();
    }

    public void finishSend() {
        // The early return keeps this path from firing onCountdownEnd a second time.
        if (isStopped()) {
            return;
        }
        if (listener != null) {
            listener.onCountdownEnd();
        }
        if (refreshTask != null) {
            removeCallbacks(refreshTask);
        }
        stopped = true;
    }

    public void resetCountdown() {
        remainingSeconds = 100;
    }


    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            remainTimeText.setText(getContext().getString(R.string.room_live_contine_send, remainingSeconds));
            if (stopped) {
                if (listener != null) {
                    listener.onCountdownEnd();
                }
                removeCallbacks(refreshTask);
                return;
            }
            // Post-decrement compares the value before it drops, so the text 0 is shown once
            // before the countdown ends.
            if (remainingSeconds-- <= 0) {
                if (listener != null) {
                    listener.onCountdownEnd();
                }
                stopped = true;
            } else {
                postDelayed(this, 150L);
            }
        }

    }

    public interface ContinueSendListener {
        void onCountdownEnd();

        void onContinue(GiftModel gift);
    }
}
