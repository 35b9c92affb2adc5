package com.quavatro.cyvozo.base.ui.recycleview.helper;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that binds one item of type T. A click on the row goes to the OnItemClickListener set by the adapter.
 */
public class BaseRecycleViewHolder<T> extends RecyclerView.ViewHolder {
    protected OnItemClickListener<T> itemClickListener;

    public BaseRecycleViewHolder(View itemView) {
        super(itemView);
    }

    /** Shows data for the row at position. */
    public void bindData(T data, int position) {
    }

    /** The adapters' bind call (the room chat's holders override it); by default {@link #bindData}. */
    public void bind(T data, int position) {
        bindData(data, position);
    }

    /** The view with the given id in this row, or null. */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
        if (listener == null) {
            itemView.setOnClickListener(null);
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClickListener<T> l = itemClickListener;
                if (l != null) {
                    l.onItemClick(v, BaseRecycleViewHolder.this, getAdapterPosition());
                }
            }
        });
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return itemClickListener;
    }
}
