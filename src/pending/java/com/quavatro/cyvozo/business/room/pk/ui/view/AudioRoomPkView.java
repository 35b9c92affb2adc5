/*
 * Shows a PK ranking panel that the user can collapse or expand. The public show, hide and
 * rank-update calls post their work so that it runs on the UI thread. Showing fades the view in;
 * as the fade starts, it makes the view visible, loads PkManager's current rank model and expands
 * the panel. Hiding resets the rank view and hides this view. The fade animator is built once and
 * released on detach.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.pk.PkManager;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;

/**
 * 连麦房间pk状态view
 */
public class AudioRoomPkView extends CustomBaseViewFrameLayout implements View.OnClickListener {

    private AudioRoomPkRankView rankView;
    private View closeView;
    private View openView;

    ObjectAnimator fadeAnimator;


    public AudioRoomPkView(Context context) {
        super(context);
    }

    public AudioRoomPkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        rankView = findViewById(R.id.pk_rank_view);
        closeView = findViewById(R.id.ll_pk_close);
        closeView.setOnClickListener(this);
        openView = findViewById(R.id.iv_pk_open);
        openView.setOnClickListener(this);
        // Starts hidden to match the expanded state, in which only the close control and the rank
        // view show.
        openView.setVisibility(View.GONE);
    }

    public void showPkView() {
        post(() -> showPkViewNow());
    }

    private void showPkViewNow() {
        startFadeInAnimation();
    }

    public void hidePkView() {
        post(() -> hidePkViewNow());
    }

    private void hidePkViewNow() {
        if (rankView != null) {
            rankView.resetLayout();
        }
        setVisibility(GONE);
        // Restores the expanded state so the next show does not open collapsed.
        setPanelExpanded(true);
    }

    //更新排名信息
    public void setRankData(RoomPkRankModel rankData, boolean isLocalOperation) {
        // Ignored when the rank data is null or the rank view was not found.
        if (rankView != null && rankData != null) {
            post(() -> applyRankModel(rankData));
        }
    }

    private void applyRankModel(RoomPkRankModel rankData) {
        rankView.updateData(rankData);
    }


    private void startFadeInAnimation() {
        // Built only once, so the start listener is added a single time even when the view is
        // shown repeatedly.
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(

                    this,
                    PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
            );
            fadeAnimator.setDuration(300);
            fadeAnimator.setRepeatCount(0);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Visibility, rank data and expanded state are set as the fade begins, so the
                    // view appears already filled and expanded.
                    setVisibility(VISIBLE);
                    setRankData(PkManager.getInstance().getRankModel(), false);
                    setPanelExpanded(true);
                }
            });
        }
        fadeAnimator.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_pk;
    }

    public void setCountDownListener(AudioRoomPkRankView.CountDownListener listener) {
        // Uses rankView without a null check, so calling this before initViews has found it throws
        // a NullPointerException.
        rankView.setCountDownListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (fadeAnimator != null) {
            // Listeners are removed before cancel so no callback runs on a detached view. Clearing
            // the field makes the next show build a fresh animator.
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_pk_open) {
            setPanelExpanded(true);
        } else if (id == R.id.ll_pk_close) {
            setPanelExpanded(false);
        }
    }

    /**
     * Expanded shows the close control and the rank view and hides the open button; collapsed is
     * the reverse.
     */
    private void setPanelExpanded(boolean isExpanded) {
        if (openView != null) {
            openView.setVisibility(isExpanded ? GONE : VISIBLE);
        }
        if (closeView != null) {
            closeView.setVisibility(isExpanded ? VISIBLE : GONE);
        }
        if (rankView != null) {
            rankView.setVisibility(isExpanded ? VISIBLE : GONE);
        }
    }

}
