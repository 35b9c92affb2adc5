/*
 * Shows the link-mic preparation card (avatars, the singer's name and a countdown) and runs the
 * countdown on this view's own message queue. PrepareCountdownTask starts a run: it clears the
 * cancelled flag, takes one second off countdownSeconds, shows the new value and schedules
 * countdownRunnable. countdownRunnable repeats that step once a second. When the count reaches
 * zero or less it schedules prepareEventRunnable, which posts a LinkPrepareEvent on the default
 * EventBus one second later. countdownSeconds must hold the starting value before the task runs.
 * cancel() stops both pending runnables.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.event.room.LinkPrepareEvent;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

/**
 * 准备连麦的显示
 */

public class KtvPrepareLinkView extends CustomBaseViewLinear {

    SimpleDraweeView singerMainView;

    SimpleDraweeView singerLeftView;

    SimpleDraweeView singerRightView;

    TextView timeLeftView;

    TextView prepareSingerName;

    View twoPrepareLayout;//左右布局
    /**
     * Seconds left, lowered once per tick: starting at 3, the text shows 2, 1 and 0 at one-second
     * steps, and the event is posted one second after 0.
     */
    int countdownSeconds;
    /**
     * Has no cancelled check of its own, so only the removeCallbacks in cancel() keeps it from
     * firing once it has been posted.
     */
    Runnable prepareEventRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new LinkPrepareEvent());
        }
    };
    /**
     * Set only by cancel() and cleared by PrepareCountdownTask; while it is true, a tick that is
     * already queued returns without changing the count or the text.
     */
    boolean cancelled = false;
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            countdownSeconds -= 1;
            // Zero or below ends the loop: the text still shows the final value, but the event is
            // scheduled instead of another tick.
            if (countdownSeconds <= 0) {
                timeLeftView.setText(String.valueOf(countdownSeconds));
                postDelayed(prepareEventRunnable, 1000);
            } else {
                timeLeftView.setText(String.valueOf(countdownSeconds));
                postDelayed(this, 1000);
            }
        }
    };

    public KtvPrepareLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_ktv_prepare;
    }

    @Override
    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        singerMainView = (SimpleDraweeView) findViewById(R.id.singer_main);
        singerLeftView = (SimpleDraweeView) findViewById(R.id.singer_left);
        singerRightView = (SimpleDraweeView) findViewById(R.id.singer_right);
        prepareSingerName = (TextView) findViewById(R.id.prepare_singer_name);
        timeLeftView = (TextView) findViewById(R.id.time_left);
        twoPrepareLayout = findViewById(R.id.two_prepare_layout);
    }

    /**
     * Repeated calls do nothing until PrepareCountdownTask clears the flag again.
     */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        removeCallbacks(countdownRunnable);
        removeCallbacks(prepareEventRunnable);
    }

    /**
     * Entry point of a countdown; because it resets cancelled, it can restart the countdown after
     * cancel().
     */
    static final class PrepareCountdownTask implements Runnable {
        final KtvPrepareLinkView view;

        PrepareCountdownTask(KtvPrepareLinkView ktvPrepareLinkView) {
            this.view = ktvPrepareLinkView;
        }

        @Override
        public void run() {
            this.view.cancelled = false;
            this.view.countdownSeconds--;
            this.view.timeLeftView.setText(String.valueOf(this.view.countdownSeconds));
            if (this.view.countdownSeconds > 0) {
                this.view.postDelayed(this.view.countdownRunnable, 1000);
            } else {
                this.view.postDelayed(this.view.prepareEventRunnable, 1000);
            }
        }
    }
}
