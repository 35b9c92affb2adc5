/*
 * Recycler adapter for the quantity picker list: every item, whatever its view type, is inflated
 * from giftwall_select_num_item and bound by a SelectNumHolder.
 */
package com.cyvozo.gift.giftwall.bottom.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.bottom.adapter.holder.SelectNumHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class SelectNumAdapter extends InkeBaseRecyclerAdapter {

    public SelectNumAdapter(Context context) {
        super(context);
    }


    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and attachToRoot is false so the RecyclerView itself adds the view.
        return new SelectNumHolder(inflater.inflate(R.layout.giftwall_select_num_item, parent, false));
    }
}
