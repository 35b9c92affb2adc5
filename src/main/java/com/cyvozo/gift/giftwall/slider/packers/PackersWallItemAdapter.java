/*
 * Feeds one page of packed items to a RecyclerView and sizes each cell from its model's rates
 * before binding it. Items that carry a gift model get the bag holder, and the rest get the normal
 * holder. Item ids are the positions.
 */
package com.cyvozo.gift.giftwall.slider.packers;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.slider.packers.holder.PackersItemBagsViewHolder;
import com.cyvozo.gift.giftwall.slider.packers.holder.PackersItemNormalViewHolder;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

public class PackersWallItemAdapter extends BaseRecyclerAdapter {

    /**
     * Supplies the size scales: maxCount for cell height and minCount for cell width.
     */
    private GiftWallDisplayConfig config;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public PackersWallItemAdapter(Context context, GiftWallDisplayConfig config) {
        super(context);
        this.config = config;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // View type 1 gives the bag holder. Type 2, and any other type, gives the normal holder.
        switch (viewType) {
            case 1:
                return new PackersItemBagsViewHolder(inflater.inflate(PackersItemBagsViewHolder.layoutId, parent, false));
            case 2:
                return new PackersItemNormalViewHolder(inflater.inflate(PackersItemNormalViewHolder.layoutId, parent, false));
            default:
                return new PackersItemNormalViewHolder(inflater.inflate(PackersItemNormalViewHolder.layoutId, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list or a null entry falls back to the base adapter's view type.
        if (CollectionUtils.isEmpty(getItems()) || getItems().get(position) == null) {
            return super.getItemViewType(position);
        }
        if (((PackersModel) getItems().get(position)).getGiftModel() != null) {
            return 1;
        }
        return 2;
    }

    /**
     * set item datas
     *
     * @param holder   holder
     * @param position position
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        PackersModel model = (PackersModel) getItems().get(position);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Cell size is the config value times the model's rate, truncated. With maxCount 300 and a
        // height rate of 0.5, the cell is 150 tall.
        layoutParams.height = (int) (config.maxCount * model.getHeightRate());
        layoutParams.width = (int) (config.minCount * model.getWidthRate());
        holder.itemView.setLayoutParams(layoutParams);

        //set item model
        Object data = getItems() == null || getItems().size() == 0 ? null : getItems().get(position);
        holder.bindData(data, position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }
}
