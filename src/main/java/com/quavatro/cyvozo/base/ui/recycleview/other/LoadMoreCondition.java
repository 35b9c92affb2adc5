package com.quavatro.cyvozo.base.ui.recycleview.other;

/**
 * Whether a list may load another page (false once the last page came, for example).
 */
public interface LoadMoreCondition {
    boolean canLoadMore();
}
