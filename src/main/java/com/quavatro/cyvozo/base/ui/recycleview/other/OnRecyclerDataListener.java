package com.quavatro.cyvozo.base.ui.recycleview.other;

/**
 * Asked by a list for more rows: loadCount rows starting at startIndex.
 */
public interface OnRecyclerDataListener {
    void onLoadMore(int startIndex, int loadCount);
}
