/*
 * Shows a room's gift contributor list in a single-page swipe-back activity. start puts the
 * LiveModel and a rank type into the Intent; initPage reads the LiveModel back, wraps it in a
 * ViewParam and adds one RoomGiftContributorListView, which is loaded and shown at once.
 * Swipe-back starts off and is then switched by ContributorEvents that arrive over EventBus
 * between registration in onCreate and unregistration in onDestroy. Opening and closing use
 * matching slide animations.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.launcher.ActivityStarter;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.newcontributor.event.ContributorEvent;
import com.quavatro.cyvozo.newcontributor.normalcontributor.view.RoomGiftContributorListView;

import de.greenrobot.event.EventBus;

@ActivityConfig(translucent = true, lightStatusBar = true, fitsSystemWindows = true)
public class GiftNormalContributorActivity extends OnePageSwipebackActivity implements View.OnClickListener {

    /**
     * The extra keys livemodel and type_rank must match the keys this activity reads back; the
     * LiveModel is read as a Parcelable.
     */
    public static void start(Context context, LiveModel livemodel, int type_rank) {
        Intent intent = new Intent(context, GiftNormalContributorActivity.class);
        intent.putExtra("livemodel", livemodel);
        intent.putExtra("type_rank", type_rank);
        ActivityStarter.start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
        // The isRegistered check keeps EventBus from being asked to register the same subscriber
        // twice, which it rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initPage() {
        LiveModel livemodel = getIntent().getParcelableExtra("livemodel");
        ViewParam viewParam = new ViewParam();
        viewParam.data = livemodel;
        addPage(RoomGiftContributorListView.class, viewParam);
        // Swipe-back stays off until a ContributorEvent enables it.
        setSwipeEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DMGT.release(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns quietly on a null class or a null view. The cast expects a
     * RoomGiftContributorListView, so any other page class throws ClassCastException.
     */
    @Override
    protected void addPage(Class<?> subview, ViewParam param) {
        if (subview == null) {
            return;
        }
        RoomGiftContributorListView view =
                (RoomGiftContributorListView) ViewFactory.createView(this, subview, param);
        currentView = view;
        if (currentView == null) {
            return;
        }

        // The layout must contain views with the ids container and back, or these calls throw
        // NullPointerException.
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        view.load();
        view.show();

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that the exit slide replaces the default closing animation.
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        super.setSwipeEnabled(enabled);
    }

    /**
     * 根据事件设置页面能否滑动
     * @param contributorEvent
     */
    public void onEventMainThread(ContributorEvent contributorEvent) {

        // EventBus delivers this method on the main thread because of its name; a null event is
        // ignored, and otherwise its enabled flag is applied as it is.
        if(contributorEvent == null ) {return;}

        setSwipeEnabled(contributorEvent.enabled);

    }
}
