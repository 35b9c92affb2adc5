package com.quavatro.cyvozo.base.ui.recycleview.other;

/**
 * Asked to load the next page when the list scrolled near its end.
 */
public interface LoadMoreCallback {
    /**
     * @param page         the page to load
     * @param lastPosition position of the "loading" row at the end of the list
     */
    void onLoadMore(int page, int lastPosition);
}
