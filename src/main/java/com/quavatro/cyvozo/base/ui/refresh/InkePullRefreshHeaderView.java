/*
 * Header view shown above the content while a pull-to-refresh frame is dragged. The base class
 * inflates its layout, and the frame's UI callbacks drive it: preparing a refresh starts the
 * pull_refresh frame animation, and completing it stops the animation and shows one still frame.
 * Reset and begin do nothing, and position changes are only logged.
 */
package com.quavatro.cyvozo.base.ui.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 刷新头view
 */
public class InkePullRefreshHeaderView extends CustomBaseViewRelative implements PtrUIHandler {
    /**
     * Set in initViews, which the base-class constructor runs before any refresh callback can
     * arrive.
     */
    private ImageView headerImage;
    /**
     * Holds the drawable started in onUIRefreshPrepare so onUIRefreshComplete can stop that same
     * animation.
     */
    private AnimationDrawable animation;

    public InkePullRefreshHeaderView(Context context) {
        super(context);
    }

    public InkePullRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_refresh_header_view;
    }

    @Override
    protected void initViews() {
        headerImage = (ImageView) findViewById(R.id.header_image);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // The cast on the next line needs pull_refresh to be an animation-list drawable; any other
        // drawable type throws a ClassCastException.
        headerImage.setImageResource(R.drawable.pull_refresh);

        animation = (AnimationDrawable) headerImage.getDrawable();
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        headerImage.setImageDrawable(animation);
        animation.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        // Replaces the stopped animation with one fixed image, so the header does not stay on
        // whatever frame the animation stopped at.
        headerImage.setImageResource(R.drawable.beta_inke_loading_1);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        Log.d("InkeRefreshHeaderView", "isUnderTouch：" + isUnderTouch);
    }
}
