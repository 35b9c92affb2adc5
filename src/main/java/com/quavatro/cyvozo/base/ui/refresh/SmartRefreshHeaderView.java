/*
 * Refresh header for the SmartRefresh layout that shows one animation-list drawable. While the
 * user drags, onMoving picks a frame from the drag percent so the picture follows the finger.
 * onStartAnimator plays the animation from frame 0 once refreshing begins, and both onFinish and
 * detaching stop it. The view is a centred LinearLayout holding a single ImageView, and the
 * remaining header callbacks are empty.
 */
package com.quavatro.cyvozo.base.ui.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galleza.common.ui.util.DensityUtils;
import com.quavatro.cyvozo.base.ui.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class SmartRefreshHeaderView extends LinearLayout implements RefreshHeader {
    private ImageView imageView;
    private AnimationDrawable animation;
    /**
     * Read from the drawable at construction; onMoving maps the drag percent onto this many
     * frames.
     */
    private int frameCount;

    public SmartRefreshHeaderView(Context context) {
        this(context, null);
    }

    public SmartRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The header height comes from DensityUtils.dp2px(60), and the image below is dp2px(48) on
        // each side.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(60)));
        // The cast requires pull_refresh to be an animation-list; getNumberOfFrames then supplies
        // frameCount.
        animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.pull_refresh);
        frameCount = animation.getNumberOfFrames();
        imageView = new ImageView(context);
        imageView.setImageDrawable(animation);
        addView(imageView, new LayoutParams(DensityUtils.dp2px(48), DensityUtils.dp2px(48)));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.a;
    }

    @Override
    public void setPrimaryColors(int... colors) {}

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {}

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Example: with 20 frames and percent 0.5, frame 10 is shown. At percent 1.0 the product
        // is 20 and the modulo wraps it to frame 0, so drags past full height cycle through the
        // frames again.
        int frame = ((int) (frameCount * percent)) % frameCount;
        animation.selectDrawable(frame);
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headerHeight, int maxDragHeight) {
        // Resets to the first frame so playback starts from the beginning rather than from the
        // frame onMoving last selected.
        animation.selectDrawable(0);
        animation.start();
    }

    @Override
    public void onReleased(RefreshLayout layout, int headerHeight, int maxDragHeight) {}

    @Override
    public void onInitialized(RefreshKernel kernel, int headerHeight, int maxDragHeight) {}

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        animation.stop();
        // The returned value is the delay before the layout closes the header, so 0 closes it at
        // once.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {}

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation here so it no longer schedules frame changes after the view leaves
        // the window.
        animation.stop();
        super.onDetachedFromWindow();
    }

}
