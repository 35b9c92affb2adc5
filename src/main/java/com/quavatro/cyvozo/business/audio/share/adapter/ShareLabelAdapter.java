/*
 * Supplies label rows to a RecyclerView: each row is inflated from layout_share_topic_item into a
 * ShareLabelHolder, and binding takes the HomeFeedLabelModel at that position in the adapter's
 * item list and hands it, with its position, to the holder. Item ids are the positions themselves.
 */
package com.quavatro.cyvozo.business.audio.share.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.share.adapter.holder.ShareLabelHolder;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;

public class ShareLabelAdapter extends BaseRecyclerAdapter {
    public ShareLabelAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ShareLabelHolder(inflater.inflate(R.layout.layout_share_topic_item, parent, false));
    }

    /**
     * A null holder is skipped. The cast expects every entry in the item list to be a
     * HomeFeedLabelModel; any other type throws a ClassCastException here.
     */
    public void bindItem(BaseRecycleViewHolder<HomeFeedLabelModel> holder, int position) {
        if (holder == null) {
            return;
        }
        HomeFeedLabelModel day = (HomeFeedLabelModel) getItems().get(position);
        holder.bindData(day, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }
}
