/*
 * Entry bar that opens DiscoverMxDialog and reacts to room events. It starts hidden with its red
 * dot and portraits invisible and registers itself on the default EventBus. A tap shows the dialog
 * and passes the current club id to RoomMxTracker. A RoomMxEvent clears a visible red dot and
 * resets RoomMxManager. Detaching unregisters from the bus and stops the timer if it is marked
 * running.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.event.RoomMxEvent;
import com.quavatro.cyvozo.business.room.timer.MxEnterTimer;
import com.quavatro.cyvozo.business.room.RoomMxManager;
import com.quavatro.cyvozo.business.room.RoomMxTracker;
import com.quavatro.cyvozo.business.room.ui.dialog.DiscoverMxDialog;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;

import de.greenrobot.event.EventBus;

public class IMChatMxEnterView extends CustomBaseViewRelative {

    private View redDotView;
    private RelativeLayout portraitLayout;
    private SafetySimpleDraweeView portrait1View;
    private SafetySimpleDraweeView portrait2View;
    private SafetySimpleDraweeView portrait3View;
    private TextView descText;
    private MxEnterTimer timer;
    private boolean timerRunning = false;

    public IMChatMxEnterView(Context context) {
        super(context);
    }

    public IMChatMxEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // The whole view stays GONE, taking no space, until other code makes it visible.
        setVisibility(GONE);

        // Registration is guarded because greenrobot EventBus throws when the same subscriber
        // registers twice, and onAttachedToWindow registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setBackgroundColor(Color.parseColor("#f7f7f7"));
        setOnClickListener(this::onEnterClicked);

        redDotView = findViewById(R.id.view_red);
        redDotView.setVisibility(View.INVISIBLE);

        portraitLayout = (RelativeLayout) findViewById(R.id.rl_portrait);
        // INVISIBLE rather than GONE keeps the portrait area's space in the layout while it is
        // empty.
        portraitLayout.setVisibility(INVISIBLE);
        portrait1View = (SafetySimpleDraweeView) findViewById(R.id.iv_portrait1);
        portrait2View = (SafetySimpleDraweeView) findViewById(R.id.iv_portrait2);
        portrait3View = (SafetySimpleDraweeView) findViewById(R.id.iv_portrait3);

        descText = (TextView) findViewById(com.wellara.chorus.R.id.tv_desc);

        timerRunning = false;

    }

    /**
     * 点击，显示 DiscoverMxDialog 并上报
     */
    private void onEnterClicked(View v) {
        new DiscoverMxDialog(this.getContext()).show();
        RoomMxTracker.trackEnter(ClubManager.getInstance().getClubId());

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering again on attach restores event delivery after a detach removed it, so a view
        // reattached to a window still receives RoomMxEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (timer != null && timerRunning) {
            timer.stop();
        }
    }


    /**
     * EventBus delivers events to a method with this name on the main thread, so the view can be
     * changed directly. The event's contents are not read, and the red dot check means the manager
     * reset happens only once per visible dot.
     */
    public void onEventMainThread(RoomMxEvent event) {
        if (event != null) {
            if (redDotView != null && redDotView.getVisibility() == VISIBLE) {
                redDotView.setVisibility(INVISIBLE);
                RoomMxManager.getInstance().reset();
            }
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_mx_enter;
    }
}
