/*
 * Feeds rooms found by a PK search into a RecyclerView. Each row is inflated from
 * item_room_pk_search into a SearchPkRoomListHolder. RecyclerView's onBindViewHolder is routed to
 * a typed bindViewHolder, which checks the item list before handing one SearchPkRoomModel to the
 * holder.
 */
package com.quavatro.cyvozo.business.room.pk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomModel;
import com.quavatro.cyvozo.business.room.pk.ui.adapter.holder.SearchPkRoomListHolder;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.List;

public class SearchPkRoomListAdapter extends BaseRecyclerAdapter {

    public SearchPkRoomListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_room_pk_search, parent, false);
        return new SearchPkRoomListHolder(convertView);
    }

    public void bindViewHolder(BaseRecycleViewHolder<SearchPkRoomModel> holder, int position) {
        //数据越界保护
        List<SearchPkRoomModel> list = getItems();
        // An empty list or a position at or past the end only logs and skips the bind. A row left
        // over after the list shrinks keeps its old contents instead of list.get throwing.
        if ((list == null) || (list.size() == 0) || position >= list.size()) {
            AppLogger.e("SearchPkRoomListAdapter", "onBindViewHolder: null");
            return;
        }

        // Only SearchPkRoomListHolder rows are bound, and null items are skipped.
        if (holder instanceof SearchPkRoomListHolder) {
            SearchPkRoomModel data = list.get(position);
            if (data == null) {
                return;
            }
            holder.bindData(data, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }
}
