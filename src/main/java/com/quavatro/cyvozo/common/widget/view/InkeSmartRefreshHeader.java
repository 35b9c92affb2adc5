/*
 * A pull-to-refresh header for SmartRefreshLayout that is itself the header view. It inflates one
 * image layout and slides it into view by shrinking a negative top margin as the pull or release
 * percent grows. When the state becomes PullDownToRefresh, it loads a frame animation into the
 * image and starts it. onFinish stops that animation and restores a still frame. The animation
 * drawable is built once and reused for later refreshes, and the layout params of headerView are
 * shared state changed by onInitialized, onPulling and onReleasing.
 */
package com.quavatro.cyvozo.common.widget.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatro.cyvozo.common.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Inke刷新头
 */
public class InkeSmartRefreshHeader extends FrameLayout implements RefreshHeader {

    /**
     * Null until the first PullDownToRefresh, which is why onFinish checks it before stopping.
     */
    private AnimationDrawable loadingAnimation;
    private View headerView;
    private ImageView headerImage;
    /**
     * Caches the params last fetched from headerView; it is the same object the view holds, not a
     * copy made here.
     */
    private FrameLayout.LayoutParams headerLayoutParams;

    public InkeSmartRefreshHeader(Context context) {
        super(context);
        initView(null);
    }

    public InkeSmartRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public InkeSmartRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    void initView(AttributeSet attrs) {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.inke_refresh_header_view, null);
        headerImage=(ImageView)headerView.findViewById(R.id.header_image);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, which gives headerView
        // FrameLayout.LayoutParams, the type the later casts depend on.
        addView(headerView, -1, -2);
    }


    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        //停止刷新后停止动画
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        // Puts back a still first frame so the next pull starts from a static image instead of the
        // last animated frame.
        headerImage.setImageResource(R.drawable.beta_inke_loading_1);
        return 0;//延迟0毫秒之后再弹回
    }

    @Override
    public void onInitialized(RefreshKernel layout, int height, int maxDragHeight) {
        FrameLayout.LayoutParams frameLayoutLayoutParams = (FrameLayout.LayoutParams) this.headerView.getLayoutParams();
        // Places the header one full height above its slot; it only edits the params object and
        // does not call setLayoutParams.
        frameLayoutLayoutParams.topMargin = -height;
    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        this.headerLayoutParams = (FrameLayout.LayoutParams) this.headerView.getLayoutParams();
        // Example: height 100 and percent 0.3 give topMargin -70, percent 1 gives 0 (fully shown),
        // and an overpull of 1.5 gives +50.
        this.headerLayoutParams.topMargin = (int) (-height * (1f - percent));
        this.headerView.setLayoutParams(this.headerLayoutParams);
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
        this.headerLayoutParams = (FrameLayout.LayoutParams) this.headerView.getLayoutParams();
        // Uses the same mapping as onPulling, so on release the header retracts along the same
        // path it came down.
        this.headerLayoutParams.topMargin = (int) (-height * (1f - percent));
        this.headerView.setLayoutParams(this.headerLayoutParams);
    }




    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public SpinnerStyle getSpinnerStyle() {//决定刷新是否能和主内容一起平移，释放之后的回弹时间等等东西
        return null;
    }

    @Override
    public View getView() {//真实的视图就是自己，不能返回null
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only PullDownToRefresh does anything here, so the animation started there keeps running
        // through Refreshing until onFinish stops it.
        switch (newState) {
            case None:
                break;
            case PullDownToRefresh:
                if (loadingAnimation == null) {
                    // The cast requires pull_refresh to be an animation-list drawable; any other
                    // drawable type throws ClassCastException here.
                    loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.pull_refresh);
                }
                // Stopping before starting makes each new pull replay from the first frame,
                // because start does nothing on an animation that is already running.
                if (loadingAnimation != null && loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }
                headerImage.setImageDrawable(loadingAnimation);
                loadingAnimation.start();
                break;
            case Refreshing:
                break;

        }
    }
}
