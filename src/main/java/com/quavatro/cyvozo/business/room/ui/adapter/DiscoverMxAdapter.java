/*
 * Builds RecyclerView rows from MxDataModel.MxInfo items and gives the item flagged isLast its own
 * footer row. getItemViewType returns 2 for that item. createItemHolder turns type 2 into a
 * MxFootHolder that holds the footer listener, and any other type into a DiscoverMxHolder.
 * onBindViewHolder then hands each item and its position to the holder's bindData. The source
 * string given at construction picks the footer layout and is also passed to each
 * DiscoverMxHolder.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.OnRoomActionListener;
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;
import com.quavatro.cyvozo.business.room.ui.adapter.holder.DiscoverMxHolder;
import com.quavatro.cyvozo.business.room.ui.adapter.holder.MxFootHolder;

public class DiscoverMxAdapter extends BaseRecyclerAdapter {

    private String source;
    private OnRoomActionListener footListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates to the typed overload below.
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }

    public DiscoverMxAdapter(Context context, String source, OnRoomActionListener footListener) {
        super(context);
        this.source = source;
        this.footListener = footListener;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int pos) {
        // 2 is the value getItemViewType returns for an item whose isLast is true.
        if (pos == 2) {
            int layoutId = R.layout.layout_item_mx_foot;
            // Only a source of "mengxin_slide" selects the room footer layout; any other value,
            // null included, keeps the default footer.
            if (!TextUtils.isEmpty(source) && "mengxin_slide".equals(source)) {
                layoutId = R.layout.layout_item_mx_foot_room;
            }
            View view = this.inflater.inflate(layoutId, parent, false);
            return new MxFootHolder(view, footListener);
        }
        return DiscoverMxHolder.create(this.inflater, parent, source);
    }

    public void bindViewHolder(BaseRecycleViewHolder<MxDataModel.MxInfo> holder, int position) {
        if (holder == null) {
            return;
        }
        // The list must hold only MxInfo items, because each one is cast to that type before
        // binding.
        MxDataModel.MxInfo entity = (MxDataModel.MxInfo) this.getItems().get(position);
        holder.bindData(entity, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each item is cast and dereferenced here, so a null entry in the list would fail.
        if (((MxDataModel.MxInfo) this.getItems().get(position)).isLast) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow positions, not the items at those
        // positions.
        return position;
    }
}
