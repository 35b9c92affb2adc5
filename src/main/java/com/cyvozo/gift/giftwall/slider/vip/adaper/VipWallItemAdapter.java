/*
 * Inflates one holder type for every gift. Before binding, it sizes each cell from the wall's
 * configured width and height, scaled by the gift's own width and height rates, so gifts on one
 * page can take different cell sizes.
 */
package com.cyvozo.gift.giftwall.slider.vip.adaper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.vip.holder.VipItemNormalViewHolder;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class VipWallItemAdapter extends BaseRecyclerAdapter {

    public VipWallItemAdapter(Context context, GiftWallDisplayConfig config) {
        super(context);
        this.config = config;
    }

    private GiftWallDisplayConfig config;

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new VipItemNormalViewHolder(inflater.inflate(VipItemNormalViewHolder.layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position goes through bindGift, which casts the holder. The cast holds because
        // createItemHolder only makes VipItemNormalViewHolder.
        bindGift((BaseRecycleViewHolder) holder, position);
    }

    public void bindGift(BaseRecycleViewHolder<GiftModel> holder, int position) {
        GiftModel gift = (GiftModel) getItems().get(position);

        // The layout params are set on each bind because a recycled view keeps the size of the
        // gift it showed last.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Sizes are in pixels and truncated. With a wall height of 200 and heightRate 0.5, the cell
        // height is 100 px.
        layoutParams.height = (int) ((double) config.height * gift.heightRate);
        layoutParams.width = (int) ((double) config.width * gift.widthRate);
        holder.itemView.setLayoutParams(layoutParams);

        holder.bindData((getItems() != null && getItems().size() != 0) ? (GiftModel) this.getItems().get(position) : null, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
