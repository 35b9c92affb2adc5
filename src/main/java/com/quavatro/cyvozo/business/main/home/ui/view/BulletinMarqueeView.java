/*
 * Shows one broadcast entry at a time in a BulletinItemView and cross-fades when a different entry
 * arrives. show skips an entry whose time_key equals the current one. The first entry fades in
 * directly; later ones fade the old row out over 500 ms and then fade the new one in over 500 ms,
 * and the new data is bound only when the fade-in starts. The row is not clickable while either
 * fade runs.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;

/**
 * 首页公告跑马灯
 */
public class BulletinMarqueeView extends FrameLayout {
    private BulletinItemView itemView;
    /**
     * Assigned only in showItem, so during a fade-out it still holds the outgoing entry and show
     * compares against that.
     */
    private HomeBroadcastContentModel.HomeBroadcastItemData currentData;
    private ObjectAnimator hideAniamtor;
    private ObjectAnimator showAnimator;

    public BulletinMarqueeView(Context context) {
        this(context, null);
    }

    public BulletinMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletinMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.home_bulletin_marquee_view, this);
        itemView = (BulletinItemView) findViewById(R.id.bulletin_item_view);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The hide is cancelled before the show because cancelling a running hide fires its
        // onAnimationEnd, which calls showItem and starts a new show animator; the second block
        // then cancels that one.
        if (hideAniamtor != null) {
            hideAniamtor.cancel();
            hideAniamtor = null;
        }
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Entries are matched by time_key alone; data must not be null because its field is read
     * directly.
     */
    private boolean isSameItem(HomeBroadcastContentModel.HomeBroadcastItemData data) {
        if (this.currentData == null) {
            return false;
        }
        return this.currentData.time_key == data.time_key;
    }

    public void show(HomeBroadcastContentModel.HomeBroadcastItemData data) {
        if (isSameItem(data)) {
            return;
        }
        if (this.currentData == null) {
            showItem(data);
        } else {
            switchItem(data);
        }
    }

    private void showItem(HomeBroadcastContentModel.HomeBroadcastItemData data) {
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }

        this.currentData = data;
        itemView.bindData(data);
        showAnimator = ObjectAnimator.ofFloat(itemView, "alpha", 0, 1);
        showAnimator.setDuration(500);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                itemView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemView.setClickable(true);
            }
        });
        showAnimator.start();
    }

    /**
     * Cancelling a running hide here fires its end callback, so the entry it was carrying is bound
     * and starts fading in before the new hide begins.
     */
    private void switchItem(HomeBroadcastContentModel.HomeBroadcastItemData data) {
        if (hideAniamtor != null) {
            hideAniamtor.cancel();
            hideAniamtor = null;
        }
        hideAniamtor = ObjectAnimator.ofFloat(itemView, "alpha", 1, 0);
        hideAniamtor.setDuration(500);
        hideAniamtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                itemView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemView.setClickable(true);
                // The captured data is bound only now, after the old row has fully faded out.
                showItem(data);
            }
        });
        hideAniamtor.start();
    }
}
