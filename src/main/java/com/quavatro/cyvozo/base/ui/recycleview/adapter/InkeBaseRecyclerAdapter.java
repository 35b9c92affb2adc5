/*
 * Concrete adapter whose items are ListItem entries: each entry's view type decides which holder
 * is created, and its data is passed with the position to the holder's bindData.
 */
package com.quavatro.cyvozo.base.ui.recycleview.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.List;

public class InkeBaseRecyclerAdapter extends BaseRecyclerAdapter {

    public InkeBaseRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseRecycleViewHolder baseRecycleViewHolder = (BaseRecycleViewHolder) viewHolder;
        bindItem(baseRecycleViewHolder, position);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        // The raw superclass list is read as ListItem, so an element of any other type fails the
        // cast at runtime.
        List<ListItem> tempItems = getItems();
        // A position past the end, an empty or null list, or a null entry leaves the holder
        // unbound.
        if (tempItems == null || tempItems.size() == 0 || position > tempItems.size() - 1) {
            return;
        }
        ListItem item = tempItems.get(position);
        if (item == null) {
            return;
        }
        holder.bindData(item.getData(), position);
    }

    @Override
    public int getItemViewType(int position) {
        List<ListItem> tempItemList = getItems();
        if (tempItemList == null || tempItemList.size() == 0 || position > tempItemList.size()
                - 1) {
            // Missing or null entries fall back to view type 0. A loading row reports
            // Integer.MAX_VALUE, which createHolder turns into the loading-more holder.
            return 0;
        }
        ListItem item = tempItemList.get(position);
        if (item == null) {
            return 0;
        }
        return item.getViewType();
    }

    @Override
    public int getItemCount() {
        if (this.getItems() == null) {
            return 0;
        }
        return this.getItems().size();
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

}
