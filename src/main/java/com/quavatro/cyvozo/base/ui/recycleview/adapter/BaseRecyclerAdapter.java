/*
 * Generic RecyclerView adapter base that owns a mutable item list, sends the matching change
 * notification for each add, insert, remove or clear, and builds view holders. View type
 * Integer.MAX_VALUE is reserved for a loading-more row and gets a LoadingMoreHolderRecycle; every
 * other type is handed to the subclass through createItemHolder.
 */
package com.quavatro.cyvozo.base.ui.recycleview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.LoadingMoreHolderRecycle;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<FT> extends RecyclerView.Adapter {

    protected List<FT> items = new ArrayList<FT>();
    protected LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private OnListSizeChangedListener sizeListener;

    public BaseRecyclerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClick(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list reference without copying and sends no notification, so the caller
     * must refresh the view; later add and remove calls change that same list.
     */
    public void setItems(List<FT> items) {
        this.items = items;
    }

    public List<FT> getItems() {
        return items;
    }

    public void addItems(List<FT> items) {
        if (items != null && !items.isEmpty()) {
            // The old size is the first new index: 10 existing items plus 5 new ones notify a
            // range starting at 10 with count 5. Null or empty input does nothing.
            int insertStartIndex = this.items.size();
            this.items.addAll(insertStartIndex, items);
            this.notifyItemRangeInserted(insertStartIndex, items.size());
        }
    }

    public void addItem(FT item) {
        int insertIndex = this.items.size();
        items.add(item);
        notifyItemRangeInserted(insertIndex, 1);
    }

    public void insertItem(FT item, int index) {
        this.items.add(index, item);
        this.notifyItemInserted(index);
    }

    public void removeItem(int index) {
        this.items.remove(index);
        this.notifyItemRemoved(index);
    }

    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }


    /**
     * 移除所有item
     */
    public void clearAll() {
        List<FT> tempItems = items;
        if (tempItems != null) {
            // The count is read before clear, because afterwards size is 0 and the notified range
            // would be empty.
            int count = tempItems.size();
            this.items.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    public BaseRecycleViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;
        // Integer.MAX_VALUE is the view type of the loading row that LoadMoreHelper appends.
        if (viewType == Integer.MAX_VALUE) {
            View view = inflater.inflate(R.layout.common_loading_more, parent, false);
            holder = new LoadingMoreHolderRecycle(view);
        } else {
            holder = createItemHolder(parent, viewType);
        }

        // Only holders created after setOnItemClick get the listener; holders already built keep
        // none.
        if (itemClickListener != null) {
            holder.setOnItemClickListener(itemClickListener);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    protected FT getItem(int position) {
        // A negative or past-the-end position, or an empty or null list, gives null instead of
        // throwing.
        if (items == null || items.size() == 0 || position < 0 || position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public abstract BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType);


    public void setOnListSizeChangedListener(OnListSizeChangedListener sizeListener) {
        this.sizeListener = sizeListener;
    }



}
