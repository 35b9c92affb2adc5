/*
 * Header view that spins an icon during pull-to-refresh and records how far the header is pulled.
 * The frame reports pull progress to `onUIPositionChange`, which stores it in the public
 * `pullPercent`. Prepare and begin start the rotation from 0 degrees. Complete and reset stop it.
 * Unlike the KTV hall header, the icon stays visible after completion.
 */
package com.wellara.chorus.ktv.hall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PullRefreshHeaderView extends CustomBaseViewRelative implements PtrUIHandler {
    private boolean loading;
    private ImageView refreshIcon;
    private Animation rotateAnimation;

    private final String tag = PullRefreshHeaderView.class.getName();
    public float pullPercent;

    public PullRefreshHeaderView(Context context) {
        super(context);
    }

    public PullRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initViews() {
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh_icon);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_crown);
    }

    @Override
    public final void onUIReset(PtrFrameLayout frame) {
        loading = false;
        refreshIcon.clearAnimation();
    }

    @Override
    public final void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator mPtrIndicator) {
        if (mPtrIndicator == null) {
            return;
        }
        // Kept public so other code can read the latest pull percentage; it is updated on every
        // position change, not just on redraws.
        pullPercent = mPtrIndicator.getCurrentPercent();
        // A redraw is requested only when the frame reports status value 2; for other statuses the
        // percentage is stored without invalidating.
        if (status == 2) {
            invalidate();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contributor_refresh_header_view;
    }

    @Override
    public final void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Rotation goes back to 0 before any early return, so the icon always starts upright even
        // when the animation is not restarted.
        refreshIcon.setRotation(0);
        if (loading) {
            return;
        }
        refreshIcon.startAnimation(rotateAnimation);
    }

    @Override
    public final void onUIRefreshBegin(PtrFrameLayout frame) {
        // Clearing and then starting again restarts the spin from its first frame, even if prepare
        // already started it.
        refreshIcon.clearAnimation();
        refreshIcon.setRotation(0);
        refreshIcon.startAnimation(rotateAnimation);
    }

    @Override
    public final void onUIRefreshComplete(PtrFrameLayout frame) {
        refreshIcon.clearAnimation();
        // The icon is made visible and upright again here, so the next pull starts from a clean
        // state without waiting for reset.
        refreshIcon.setVisibility(VISIBLE);
        refreshIcon.setRotation(0);
        loading = false;
    }
}
