/*
 * Shows the room's mic queue with two kinds of rows. getItemViewType classifies each KtvMikeEntity
 * by its main and vice fields, and createItemHolder builds a solo or chorus holder for that type.
 * onBindViewHolder injects the shared room callback and LiveModel before binding. Solo holders are
 * also registered on the default EventBus while attached to the window and unregistered when
 * detached.
 */
package com.wellara.chorus.ktv.adapter.room;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.holder.MikeListChorusViewHolder;
import com.wellara.chorus.ktv.adapter.holder.MikeListSoloViewHolder;
import com.wellara.chorus.ktv.entity.room.KtvMikeEntity;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.room.KtvRoomListener;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * KTV合唱麦位适配器
 */
public class KtvMikeListAdapter extends BaseRecyclerAdapter<KtvMikeEntity> {
    private MikeListSoloViewHolder.MikeApplyListener soloListener;
    public LiveModel liveModel;
    /**
     * Assigned directly from outside the adapter and copied into each holder at bind time; rows
     * pick up a new value only when they rebind.
     */
    public KtvRoomListener roomCallback;

    public KtvMikeListAdapter(Context context,LiveModel model, MikeListSoloViewHolder.MikeApplyListener listener) {
        super(context);
        this.soloListener = listener;
        this.liveModel = model;
    }

    @Override
    public final BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 is solo and type 0 is chorus, the only two values getItemViewType returns.
        if (viewType == 1) {
            View view = this.inflater.inflate(R.layout.item_mike_list_solo, viewGroup, false);
            return new MikeListSoloViewHolder(view, soloListener);
        } else if(viewType == 0){
            View view = this.inflater.inflate(R.layout.item_mike_list_chorus, viewGroup, false);
            return new MikeListChorusViewHolder(view);
        }else{
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) holder;

        // The dependencies are set on every bind rather than once at creation, so recycled holders
        // always get the adapter's current field values.
        if(viewHolder instanceof  MikeListSoloViewHolder){
            ((MikeListSoloViewHolder) viewHolder).presenter = roomCallback;
            ((MikeListSoloViewHolder) viewHolder).liveModel = liveModel;
        }

        if(viewHolder instanceof  MikeListChorusViewHolder){
            ((MikeListChorusViewHolder) viewHolder).presenter = roomCallback;
            ((MikeListChorusViewHolder) viewHolder).liveModel = liveModel;
        }

        List list = this.getItems();
        Object item = list == null || list.size() == 0 ? null : list.get(position);
        viewHolder.bindData(item, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The isRegistered check comes first because registering the same subscriber twice makes
        // EventBus throw.
        BaseRecycleViewHolder h = (BaseRecycleViewHolder) holder;
        super.onViewAttachedToWindow(h);
        if (h instanceof MikeListSoloViewHolder) {
            if (!EventBus.getDefault().isRegistered(h)) {
                EventBus.getDefault().register(h);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Unregistering on detach means off-screen solo holders stop receiving events until they
        // are attached again.
        BaseRecycleViewHolder h = (BaseRecycleViewHolder) holder;
        super.onViewDetachedFromWindow(h);
        if (h instanceof MikeListSoloViewHolder) {
            if (EventBus.getDefault().isRegistered(h)) {
                EventBus.getDefault().unregister(h);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no list, every position is treated as solo. An entry with main set and vice null is
        // solo (1), and one with both set is chorus (0). A null entry, or one without main, falls
        // back to solo.
        if(getItems() == null){
            return 1;
        }

        KtvMikeEntity mike = getItems().get(position);
        if((mike != null) && (mike.main != null)){
            //这是独唱的型
            if(mike.vice == null){
                return 1;
            }else{
                return 0;
            }
        }
        return 1;
    }

}
