/*
 * Adapter for the vehicle wall. It creates one kind of cell holder and sizes each cell from the
 * display config and the item's rates before handing the item to the holder. Item ids equal
 * positions.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.adaper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.giftwall.slider.vehicle.holder.VehicleItemNormalViewHolder;
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleModel;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

/**
 * 礼物墙
 */
public class VehicleWallItemAdapter extends BaseRecyclerAdapter {

    /**
     * Display config whose maxCount scales cell height and whose minCount scales cell width.
     */
    private GiftWallDisplayConfig listener;

    public VehicleWallItemAdapter(Context context, GiftWallDisplayConfig listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new VehicleItemNormalViewHolder(inflater.inflate(VehicleItemNormalViewHolder.LAYOUT, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView(((BaseRecycleViewHolder) holder), position);
    }

    public void bindItemView(BaseRecycleViewHolder<VehicleModel> holder, int offset) {
        VehicleModel giftModel = (VehicleModel) this.getItems().get(offset);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Casting truncates the sizes. For example, maxCount 200 with height rate 0.5 gives 100,
        // and minCount 150 with width rate 1.25 gives 187.
        params.height = (int) (listener.maxCount * giftModel.getHeightRate());
        params.width = (int) (listener.minCount * giftModel.getWidthRate());
        holder.itemView.setLayoutParams(params);
        holder.bindData(getItems() == null || getItems().size() == 0 ? null : (VehicleModel) this.getItems().get(offset), offset);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow slots, not vehicles, so a reordered list keeps the ids at the same positions.
        return position;
    }
}
