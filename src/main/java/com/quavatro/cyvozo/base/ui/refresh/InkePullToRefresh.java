/*
 * Pull-to-refresh container that installs its own header and tuning. Every constructor sets an
 * InkePullRefreshHeaderView as both header and UI handler, sets resistance and close timings, and
 * makes the refresh fire on release rather than during the pull. startRefresh and finishRefresh
 * forward to the library's autoRefresh and refreshComplete. A flag lets callers turn off pull
 * handling while child views still receive their touches.
 */
package com.quavatro.cyvozo.base.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class InkePullToRefresh extends PtrFrameLayout {
    /**
     * When false, down and move events skip the pull logic in dispatchTouchEvent.
     */
    private boolean pullRefreshEnabled = true;

    public InkePullToRefresh(Context context) {
        super(context);
        initView();
    }

    public InkePullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InkePullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        InkePullRefreshHeaderView header = new InkePullRefreshHeaderView(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);

        setResistance(2.0f); // 阻力系数
        // With a ratio of 1.0, the header must be dragged its full height before a release
        // triggers a refresh.
        setRatioOfHeaderHeightToRefresh(1.0f); // 触发刷新时移动的位置比例
        setDurationToClose(100); // 回弹时间
        setDurationToCloseHeader(600); // 头部回弹时间
        setPullToRefresh(false); // 释放刷新
        setKeepHeaderWhenRefresh(true); // 刷新时保持头部
        disableWhenHorizontalMove(true);
    }

    public void startRefresh() {
        autoRefresh();
    }

    public void finishRefresh() {
        refreshComplete();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // UP and CANCEL still go through the frame's own handling when pulling is disabled, so a
        // gesture the frame is already tracking still gets its end event.
        if (pullRefreshEnabled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return super.dispatchTouchEvent(event);
        } else {
            // This is the library's path that hands the event straight to the ViewGroup dispatch,
            // bypassing pull detection.
            return dispatchTouchEventSupper(event);
        }

    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.pullRefreshEnabled = pullRefreshEnable;
    }
}
