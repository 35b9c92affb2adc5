/*
 * Pull-to-refresh container that sets up its own header and tuning in every constructor and lets
 * pull handling be switched off at runtime. `initView` creates a `PullRefreshHeaderView`, installs
 * it both as the header and as a UI handler, and sets resistance, the trigger threshold, the hold
 * offset and the close durations. `dispatchTouchEvent` then checks `pullRefreshEnabled` on each
 * touch event to decide whether the frame's pull logic sees it.
 */
package com.wellara.chorus.ktv.hall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PullToRefresh extends PtrFrameLayout {
    private PullRefreshHeaderView headerView;
    private boolean pullRefreshEnabled = true;

    public PullToRefresh(Context context) {
        super(context);

        initView();
    }

    public PullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        headerView = new PullRefreshHeaderView(getContext());
        setHeaderView(headerView);
        addPtrUIHandler(headerView);

        // 弹性
        setResistance(2.0f);

        // 提前刷新
        float density = getContext().getResources().getDisplayMetrics().density;
        // A ratio of 1 means a refresh triggers once the pull reaches the header's full height.
        setRatioOfHeaderHeightToRefresh(1f);
        // Converts 60dp to pixels with rounding; at density 3, 60 * 3 + 0.5 = 180.5, which
        // truncates to 180px.
        setOffsetToKeepHeaderWhileLoading((int)(60 * density + 0.5f));

        // 刷新完成header消失的动画时间
        setDurationToClose(100);
        setDurationToCloseHeader(600);
        setPullRefreshEnable(true);
        // With this off, a refresh starts on release past the threshold rather than the moment the
        // threshold is reached.
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
        disableWhenHorizontalMove(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Up and cancel always take the full path, so a gesture that was in progress when pull was
        // disabled can still release and close the header. Other events skip the frame's pull
        // handling when disabled.
        if (pullRefreshEnabled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return super.dispatchTouchEvent(event);
        } else {
            return dispatchTouchEventSupper(event);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnabled = enable;
    }
}
