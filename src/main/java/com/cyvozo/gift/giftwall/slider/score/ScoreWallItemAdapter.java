/*
 * Adapter for score-wall cells. Every position uses a ScoreItemNormalViewHolder, and before the
 * base binding runs, each cell is resized to the configured page width and height scaled by its
 * gift's widthRate and heightRate, so gifts take different shares of a page.
 */
package com.cyvozo.gift.giftwall.slider.score;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.score.holder.ScoreItemNormalViewHolder;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

public class ScoreWallItemAdapter extends InkeBaseRecyclerAdapter {

    private Context context;
    /**
     * Despite its name this holds the display config whose width and height scale each cell.
     */
    private GiftWallDisplayConfig listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes binding through bindItem so the resizing always happens.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public ScoreWallItemAdapter(Context context, GiftWallDisplayConfig listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ScoreItemNormalViewHolder(inflater.inflate(ScoreItemNormalViewHolder.LAYOUT, parent, false));
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        ListItem item = (ListItem) getItem(position);
        // A missing item or gift returns before resizing and before the base bind.
        if (item == null) {
            return;
        }
        GiftModel data = (GiftModel) item.getData();
        if (data == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // The casts truncate: a height of 600 with heightRate 0.5 gives 300, and a width of 1080
        // with widthRate 0.3 gives 324.
        layoutParams.height = (int) (listener.height * data.heightRate);
        layoutParams.width = (int) (listener.width * data.widthRate);
        holder.itemView.setLayoutParams(layoutParams);
        super.bindItem(holder, position);
    }

}
