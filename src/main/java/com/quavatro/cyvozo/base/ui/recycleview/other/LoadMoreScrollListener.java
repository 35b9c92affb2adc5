/*
 * Scroll listener that starts a load-more sequence when the list is scrolled down near the end of
 * the adapter: it adds a loading item, notifies that position and calls onLoadMore with the item
 * count.
 */
package com.quavatro.cyvozo.base.ui.recycleview.other;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener{

    public static String TAG = LoadMoreScrollListener.class.getSimpleName();
    private int threshold = 1;
    private ScrollPositionHelper visibleFinder;
    /**
     * The adapter count captured at the last check; subclasses read it, as LoadMoreHelper's span
     * lookup does.
     */
    protected int itemCount;
    protected int lastVisibleItem; //最后一个可见位置


    public LoadMoreScrollListener(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls count, and nothing is measured while a load is running or more
        // data is not allowed.
        if (canLoadMore() && dy > 0 &&!isLoading()) {
            itemCount = recyclerView.getAdapter().getItemCount();
            //总共有多少个item
            visibleFinder = ScrollPositionHelper.create(recyclerView);
            lastVisibleItem = visibleFinder.getLastVisiblePosition();

            // With 20 items and a threshold of 1, loading starts once position 19 is visible; a
            // threshold of 3 starts it at 17.
            if (lastVisibleItem >= itemCount - threshold) {
                addLoadingItem();
                recyclerView.getAdapter().notifyItemChanged(itemCount);
                onLoadMore(itemCount);
            }
        }
    }




    /**
     * 生成加载中item
     */
    public abstract void addLoadingItem();

    /**
     * 加载更多逻辑
     *
     * @param lastVisibleItem 触发加载时的item总数
     */
    public abstract void onLoadMore(int lastVisibleItem);

    /**
     * 是否还有更多
     */
    public boolean canLoadMore() {
        return true;
    }

    /**
     * 是否已经在加载中
     *
     * @return true 正在加载，不重复加载
     */
    public abstract boolean isLoading();
}
