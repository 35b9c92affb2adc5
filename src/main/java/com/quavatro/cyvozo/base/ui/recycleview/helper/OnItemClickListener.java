package com.quavatro.cyvozo.base.ui.recycleview.helper;

import android.view.View;

/**
 * Click on a row: the clicked view, its holder and the adapter position.
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, BaseRecycleViewHolder<T> holder, int position);
}
