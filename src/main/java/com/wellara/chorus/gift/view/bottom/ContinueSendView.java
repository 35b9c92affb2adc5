/*
 * Continuous send control: a button that sends the current gift on each tap, keeps re-sending
 * every 100 ms after a long press, and shows a countdown bar. CountDownTask and RepeatSendTask
 * share the countdown counter and the stopped flag with the view. Each repeat resets the counter
 * to 100, and each countdown tick lowers it and ends the run at zero. The ContinueSendListener
 * receives each send and the end of a run, and the heart view gets one heart per send.
 */
package com.wellara.chorus.gift.view.bottom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.gift.view.widget.CountDownProgressBar;
import com.wellara.chorus.gift.view.widget.GiftContinueHeartView;

public class ContinueSendView extends FrameLayout {

    ContinueSendListener listener;
    public CountDownTask countDownTask;
    RepeatSendTask repeatTask;
    public Button sendButton;
    public LinearLayout heartContainer;
    public CountDownProgressBar progressBar;
    public GiftContinueHeartView heartView;
    public boolean stopped = false;
    /**
     * Countdown ticks left; 100 ticks at the 50 ms step of CountDownTask is about five seconds.
     */
    public int countdown = 100;
    private GiftModel giftModel;

    public ContinueSendView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.refactor_layout_giftwall_continue, this, true);
        sendButton = (Button) findViewById(R.id.gift_btn_continue_send);
        heartContainer = (LinearLayout) findViewById(R.id.gift_continue_heart_container);
        progressBar = (CountDownProgressBar) findViewById(R.id.gift_progres_continue_view);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // A send and its heart both need a listener and a gift; a tap without them does
                // nothing.
                if (listener != null && giftModel != null) {
                    listener.onContinueSend(giftModel);
                    heartView.loadHeart(giftModel);
                }
            }
        });

        countDownTask = new CountDownTask();

        repeatTask = new RepeatSendTask();

        sendButton.setOnTouchListener(new SendTouchListener(this));
        sendButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public final boolean onLongClick(final View v) {
                if (listener != null) {
                    ContinueSendListener currentListener = listener;
                    GiftModel model = giftModel;
                }

                // Refilling the counter before the repeat starts keeps the countdown from running
                // out while the send is repeated.
                countdown = 100;
                post(repeatTask);
                return true;
            }
        });
    }

    public final void stopContinue() {
        // change stop flag, and wait for countdown task end
        stopped = true;
        resetHearts();
    }

    public void setContinueSendListener(ContinueSendListener listener) {
        this.listener = listener;
    }

    public final void hideAfterSend(GiftModel model) {
        // The model is stored before stopping, then the button, the progress bar and the whole
        // view are hidden.
        this.giftModel = model;
        stopContinue();
        sendButton.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        setVisibility(GONE);
    }

    public final void clearHeartContainer() {
        if (heartContainer != null) {
            heartContainer.removeAllViews();
        }
    }

    public final void resetHearts() {
        // Drops both queued and shown heart items, marks the heart view idle and removes its child
        // views; does nothing when no heart view is attached.
        if (heartView != null) {
            heartView.pendingItems.clear();
            heartView.running = false;
            heartView.heartItems.clear();
            clearHeartContainer();
        }
    }

    public interface ContinueSendListener {
        void onContinueSend(GiftModel model);

        void onContinueBegin();

        void onContinueEnd();
    }

    /**
     * count down task
     */
    public final class CountDownTask implements Runnable {
        @Override
        public final void run() {
            if (stopped) {
                // receive stop flag, exit
                if (listener != null) {
                    listener.onContinueEnd();
                    resetHearts();
                }
                // Removes any queued run of this task so no further tick follows the stop.
                removeCallbacks(countDownTask);
                return;
            }

            // Post-decrement: with countdown at 100 the first tick shows 100 and leaves 99 stored;
            // after 100 ticks left is 0 and the run ends without reposting.
            int left = countdown--;
            if (left <= 0) {
                // reach count down end, tell listener count down ends
                if (listener != null) {
                    listener.onContinueEnd();
                    resetHearts();
                }
                return;
            }

            progressBar.setCurrentValue(left);
            progressBar.invalidate();
            // Reschedules itself every 50 ms until stopped or until the counter runs out.
            postDelayed(this, 50L);
        }
    }

    /**
     * repeat task
     */
    final class RepeatSendTask implements Runnable {
        @Override
        public final void run() {
            // reset count down
            countdown = 100;

            // if still available, repeat
            if (listener != null && giftModel != null) {
                // Each repeat sends once and adds a heart, using whatever gift is current at that
                // moment.
                listener.onContinueSend(giftModel);
                heartView.loadHeart(giftModel);
            }

            // post this
            postDelayed(this, 100L);
        }
    }
}
