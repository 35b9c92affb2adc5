/*
 * Binds the room audience list: each row inflates item_audience_list and leaves all display work
 * to RoomAudienceListViewHolder, which receives the item at its position.
 */
package com.wellara.chorus.ktv.adapter.room;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.holder.RoomAudienceListViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.List;

/**
 * Ktv房间观众列表适配器
 */
public class KtvAudienceAdapter extends BaseRecyclerAdapter {

    public KtvAudienceAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View view = this.inflater.inflate(R.layout.item_audience_list, viewGroup, false);
        return new RoomAudienceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty or null list makes bindData receive null, so the holder has to handle a null
        // item. A non-empty list is indexed at the position RecyclerView supplies.
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) holder;
        List list = this.getItems();
        Object item = list == null || list.size() == 0 ? null : list.get(position);
        viewHolder.bindData(item, position);
    }
}
