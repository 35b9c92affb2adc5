/*
 * RecyclerView adapter for one gift page that sizes each cell from the display config and the
 * gift's rates. setItems stores the list in the base adapter, which bindItem and click handling
 * read by position. It also submits a copy to an AsyncListDiffer, which diffs against the previous
 * list off the main thread and sends the resulting updates to this adapter. Items count as the
 * same gift when ids match, and as unchanged when name and selection also match.
 */
package com.cyvozo.gift.giftwall.slider.gift.page;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.gift.page.holder.item.ItemNormalViewHolder;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * item adapter
 */
public class GiftWallItemAdapter extends InkeBaseRecyclerAdapter {

    private GiftWallDisplayConfig config;
    private Context context;
    /**
     * Once each diff finishes, the differ posts insert, remove, move and change events to this
     * adapter.
     */
    private AsyncListDiffer<ListItem> differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<ListItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            return isSameGift(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            return isSameGiftContent(oldItem, newItem);
        }

        public boolean isSameGift(ListItem oldItem, ListItem newItem) {
            GiftModel oldData = (GiftModel) oldItem.getData();
            GiftModel newData = (GiftModel) newItem.getData();

            // Identity is the id alone, so a gift whose name or selection changes is reported as a
            // change rather than a remove plus insert.
            if (oldData.id == newData.id) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isSameGiftContent(ListItem oldItem, ListItem newItem) {
            if (null == oldItem || null == newItem) {
                AppLogger.log("");
                return false;
            } else {
                GiftModel oldData = (GiftModel) oldItem.getData();
                GiftModel newData = (GiftModel) newItem.getData();

                AppLogger.log("" + oldData.name + "" + newData.name);
                if (oldData.id != newData.id) {
                    AppLogger.log("");
                    return false;
                } else if (null != oldData.name && null != newData.name && !oldData.name.equals(newData.name)) {
                    AppLogger.log("");
                    return false;
                } else if (oldData.isSelected != newData.isSelected) {
                    AppLogger.log("");
                    return false;
                } else {
                    AppLogger.log("");
                    return true;
                }
            }
        }
    });

    public GiftWallItemAdapter(Context context, GiftWallDisplayConfig config) {
        super(context);
        this.context = context;
        this.config = config;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ItemNormalViewHolder holder = new ItemNormalViewHolder(inflater.inflate(ItemNormalViewHolder.layoutId, parent, false));
        return holder;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        ListItem listItem = (ListItem) getItem(position);
        if (null == listItem) {
            return;
        }
        GiftModel data = (GiftModel) listItem.getData();
        if (data == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Example: maxCount 600 and heightRate 0.5 give a 300 px height, and the int cast drops
        // any fraction.
        layoutParams.height = (int) ((double) config.maxCount * data.heightRate);
        layoutParams.width = (int) ((double) config.minCount * data.widthRate);
        holder.itemView.setLayoutParams(layoutParams);

        // Base binding runs after sizing, so the new layout params are already in place.
        super.bindItem(holder, position);
    }

    @Override
    public void setItems(List items) {
        // super.setItems must run so that getItem and the click handler see the new list.
        super.setItems(items);
        // The differ gets its own copy, so later changes to the passed list do not affect the
        // diff.
        ArrayList<ListItem> listItems = new ArrayList<>(items);
        differ.submitList(listItems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes RecyclerView binding through bindItem so that every bind applies the sizing.
        bindItem(((BaseRecycleViewHolder) holder), position);
    }

}
