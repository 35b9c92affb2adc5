/*
 * Scroll listener base that turns RecyclerView scroll events into subclass hooks. onScrolled
 * records the first and last visible positions from a LinearLayoutManager and, when children exist
 * and the scroll is downward or zero, calls onLoadMore if shouldLoadMore agrees.
 * onScrollStateChanged fires onScrollStart once per run of non-idle states and, on reaching idle,
 * calls autoLoad if shouldAutoLoad allows.
 */
package com.quavatro.cyvozo.business.main.recommend.manager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表滑动到尽头，加载更多统一实现
 */
public abstract class RecyclerViewScrollManager extends RecyclerView.OnScrollListener {

    public int firstVisiblePosition;
    public int lastVisiblePosition;

    private LinearLayoutManager layoutManager;

    /**
     * True until the first non-idle state after an idle one; e.g. DRAGGING then SETTLING calls
     * onScrollStart only once, and IDLE re-arms it.
     */
    private boolean scrollStartPending = true;

    /**
     * 判断是否满足加载更多的第一条件
     */
    public abstract boolean shouldLoadMore();

    /**
     * 加载更多
     */
    public abstract void onLoadMore();

    /**
     * 判断是否自动刷新
     */
    public abstract boolean shouldAutoLoad();

    /**
     * 滑动停止时自动刷新
     */
    public abstract void autoLoad();

    /**
     * 当滚动开始，未停止前触发一次
     */
    public abstract void onScrollStart();

    /**
     * @param recyclerView Recyclerview
     * @param newState 滑动状态
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (shouldAutoLoad()) {
                autoLoad();
            }
            scrollStartPending = true;
        } else if (scrollStartPending) {
            this.onScrollStart();
            scrollStartPending = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        if (layoutManager == null) {
            // The cast runs only on the first scroll and is reused afterwards, so the list's
            // layout manager must be a LinearLayoutManager and must not be swapped later.
            layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
        }

        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        if (recyclerView.getChildCount() > 0
                && dy >= 0) {    // 只监听加载更多的滑动
            if (shouldLoadMore()) {
                onLoadMore();
            }
        }
    }

    public boolean isScrollStartPending(){
        return scrollStartPending;
    }
}
