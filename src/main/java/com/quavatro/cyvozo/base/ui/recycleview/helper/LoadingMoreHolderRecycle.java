package com.quavatro.cyvozo.base.ui.recycleview.helper;

import android.view.View;

/**
 * Holder of the "loading more" row at the end of a list; it shows nothing but its layout.
 */
public class LoadingMoreHolderRecycle extends BaseRecycleViewHolder<Object> {
    public LoadingMoreHolderRecycle(View itemView) {
        super(itemView);
    }
}
