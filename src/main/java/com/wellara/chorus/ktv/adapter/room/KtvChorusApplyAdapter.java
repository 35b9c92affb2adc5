/*
 * Lists pending chorus requests in a room. Every MikeChorusApplyUserViewHolder it creates is given
 * the listener passed to the constructor, so accept actions from any row reach that single
 * callback. Binding passes the item at the position to the holder, or null when the list is empty.
 */
package com.wellara.chorus.ktv.adapter.room;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.holder.MikeChorusApplyUserViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.List;

/**
 * 房间等待合唱申请适配器
 */
public class KtvChorusApplyAdapter extends BaseRecyclerAdapter {
    /**
     * Set once in the constructor and shared by every holder this adapter creates; holders are
     * built with whatever value it holds at creation time.
     */
    private MikeChorusApplyUserViewHolder.ApplyAcceptListener applyListener;

    public KtvChorusApplyAdapter(Context context,MikeChorusApplyUserViewHolder.ApplyAcceptListener listener) {
        super(context);
        this.applyListener = listener;
    }

    @Override
    public final BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View view = this.inflater.inflate(R.layout.item_chorus_apply_list, viewGroup, false);
        return new MikeChorusApplyUserViewHolder(view,applyListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) holder;
        List list = this.getItems();
        Object item = list == null || list.size() == 0 ? null : list.get(position);
        viewHolder.bindData(item, position);
    }
}
