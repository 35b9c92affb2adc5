/*
 * Minimal view holder that only wraps its root view; bindData ignores the item and position, so
 * rebinding never changes the row.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter;

import android.view.View;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class HeaderAndFooterViewHolder extends BaseRecycleViewHolder {
    public HeaderAndFooterViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void bindData(Object homeRecCard, int position) {

    }
}
