/*
 * Hosts the home bulletin board: a marquee for regular entries and an airborne row that slides in,
 * stays for four seconds and slides out. A HomeBroadcastPresenter, created in init with this view
 * as its ItemSink, delivers entries through addItems, addItem and showAirborne. Attach and resume
 * start loading, pause ends it, and stop and detach cancel it. init must be called before attach
 * or any lifecycle call, because the constructors neither inflate the layout nor create the
 * presenter.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.home.feed.HomeBroadcastPresenter;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBroadcastDataContract;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;
import com.quavatro.cyvozo.business.main.home.ui.HomeBroadCastActivity;

import java.util.List;

public class HomeBulletinBoardView extends LinearLayout implements View.OnClickListener, HomeBroadcastDataContract.ItemSink {

    private BulletinItemView mAirborneBulletin;
    private View             mRadioContainer;
    private BulletinMarqueeView mMarquee;
    private HomeBroadcastDataContract.DataLoadListener presenter;

    private ObjectAnimator mShowAnimator;
    private ObjectAnimator mHideAnimator;
    private String TAG = "HomeBulletinBoardView";

    public HomeBulletinBoardView(Context context) {
        super(context);
    }

    public HomeBulletinBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * resume, pause and stop map one to one onto the presenter's start, end and cancel calls.
     */
    public void resume() {
        presenter.onLoadStart();
    }

    public void pause() {
        presenter.onLoadEnd();
    }

    public void stop() {
        presenter.onLoadCancel();
    }

    public void init(Context context) {
        inflate(context, R.layout.home_bulletin_board, this);
        mRadioContainer = findViewById(R.id.radio_container);
        mAirborneBulletin = (BulletinItemView) findViewById(R.id.airborne_bulletin);
        mMarquee = findViewById(R.id.marquee);
        findViewById(R.id.bulletin_list_enter).setOnClickListener(this);
        presenter = new HomeBroadcastPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Only the list entry view registers this listener, so this is the only id that needs
        // handling.
        if (v.getId() == R.id.bulletin_list_enter){
            getContext().startActivity(new Intent(getContext(), HomeBroadCastActivity.class));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Loading is cancelled and the queued runnables and running slides are stopped, so no
        // slide is left pending once the view leaves the window.
        presenter.onLoadCancel();
        Log.i(TAG, "HomeBulletinBoardView:onDetachedFromWindow");
        stopAnimations();
        super.onDetachedFromWindow();
    }

    /**
     * Both runnables are kept as fields so that removeCallbacks removes the same instances that
     * post and postDelayed queued.
     */
    private Runnable mShowRunnable = new Runnable() {

        @Override
        public void run() {
            slideIn();
        }
    };

    private Runnable mHideRunnable = new Runnable() {

        @Override
        public void run() {
            slideOut();
        }
    };


    @Override
    public void addItems(List<HomeBroadcastContentModel.HomeBroadcastItemData> itemList) {
        // Only the first entry of a batch goes to the marquee; the rest of the list is not shown.
        if (itemList != null && !itemList.isEmpty()){
            mMarquee.show(itemList.get(0));
        }
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        presenter.onLoadStart();

    }

    @Override
    public void addItem(HomeBroadcastContentModel.HomeBroadcastItemData itemData) {
        if(itemData != null){
            mMarquee.show(itemData);
        }
    }

    @Override
    public void showAirborne(HomeBroadcastContentModel.HomeBroadcastItemData itemData) {
        // The null check covers calls that arrive before init has found the view.
        if (mAirborneBulletin != null) {
            mAirborneBulletin.bindData(itemData);
            restartShowCycle();
        }
    }

    /**
     * Show is cancelled before hide because cancelling a running show fires its onAnimationEnd,
     * which posts mHideRunnable; cancelHide then removes that post.
     */
    private void stopAnimations() {
        cancelShow();
        cancelHide();
    }

    /**
     * A queued or running show is cancelled first, so repeated calls do not stack animations. A
     * hide queued or running from an earlier cycle is cancelled as well.
     */
    private void restartShowCycle() {
        stopAnimations();
        post(mShowRunnable);
    }

    private void cancelShow() {
        removeCallbacks(mShowRunnable);
        if (mShowAnimator != null) {
            mShowAnimator.cancel();
        }
    }

    /**
     * Slides the airborne row from one container width off the left edge to X 0 over 480 ms; with
     * a width of 1080 it moves from -1080 to 0. It becomes visible when the slide starts,
     * clickable when it ends, and a hide is queued 4000 ms later.
     */
    private void slideIn() {
        int offset = -mRadioContainer.getWidth();
        mShowAnimator = ObjectAnimator.ofFloat(mAirborneBulletin, "X", offset, 0);
        mShowAnimator.setDuration(480);
        mShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAirborneBulletin.setClickable(false);
                mAirborneBulletin.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAirborneBulletin.setClickable(true);
                // cancelHide removes this delayed post, so a new airborne entry restarts the
                // four-second stay.
                postDelayed(mHideRunnable, 4000);
            }
        });
        mShowAnimator.start();
    }

    private void cancelHide() {
        removeCallbacks(mHideRunnable);
        if (mHideAnimator != null) {
            mHideAnimator.cancel();
        }
    }

    /**
     * Slides the row from X 0 to one container width to the right, then sets it GONE; it stays
     * unclickable until the next slideIn ends.
     */
    private void slideOut() {
        int offset = mRadioContainer.getWidth();
        mHideAnimator = ObjectAnimator.ofFloat(mAirborneBulletin, "X", 0, offset);
        mHideAnimator.setDuration(480);
        mHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAirborneBulletin.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAirborneBulletin.setVisibility(GONE);
            }
        });
        mHideAnimator.start();
    }
}
