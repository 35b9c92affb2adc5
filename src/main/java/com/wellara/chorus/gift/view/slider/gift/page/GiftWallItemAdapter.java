/*
 * Builds and sizes the cells of one gift page. The view type picks the holder. At bind time each
 * cell's width and height are the page config's base cell size scaled by the gift model's own
 * rates, and then the base adapter does the rest of the binding.
 */
package com.wellara.chorus.gift.view.slider.gift.page;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.wellara.chorus.R;
import com.wellara.chorus.gift.config.GiftPageConfig;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.gift.view.slider.gift.page.holder.item.ItemFreeViewHolder;
import com.wellara.chorus.gift.view.slider.gift.page.holder.item.ItemNormalViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

public class GiftWallItemAdapter extends InkeBaseRecyclerAdapter {
    private GiftPageConfig pageConfig;
    private Context context;


    public GiftWallItemAdapter(Context context, GiftPageConfig config) {
        super(context);
        this.context = context;
        this.pageConfig = config;
    }

    /**
     * View type 3 gets the free-gift layout and holder; every other view type falls through to the
     * normal layout.
     */
    @Override
    public final BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 3:
                return new ItemFreeViewHolder(inflater.inflate(R.layout.refactor_layout_gift_page_item_free, parent, false));
        }
        return new ItemNormalViewHolder(inflater.inflate(R.layout.refactor_layout_gift_page_item_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Sends the RecyclerView callback straight into bindItem, so the sizing below runs on
        // every bind.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public final void bindItem(BaseRecycleViewHolder viewHolder, final int position) {
        ListItem item = (ListItem) getItem(position);
        // A missing item or missing model returns before any sizing or binding, so a recycled view
        // keeps whatever it showed last.
        if (item == null) {
            return;
        }
        GiftModel model = (GiftModel) item.getData();
        if (model == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // The casts truncate: with itemHeight 120 and heightRate 1.5 the cell is 180 tall, and a
        // widthRate of 2 makes a double-width cell.
        layoutParams.height = (int) (pageConfig.itemHeight * model.heightRate);
        layoutParams.width = (int) (pageConfig.itemWidth * model.widthRate);
        viewHolder.itemView.setLayoutParams(layoutParams);
        super.bindItem(viewHolder, position);
    }
}
