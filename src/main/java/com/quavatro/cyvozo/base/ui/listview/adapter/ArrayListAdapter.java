/*
 * Adapts a List to an AdapterView. getCount and getItem read the held list. getView asks the
 * subclass's createViewHolder for a holder when no recycled row is offered, stores that holder as
 * the row's tag and binds the item at the row's position. setItems replaces the list and addItems
 * appends to it, and both notify observers so the view rebuilds. BaseViewHolder inflates its
 * layout once and looks up child views inside that root.
 */
package com.quavatro.cyvozo.base.ui.listview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Holds the caller's list by reference, not a copy. getView expects each row's tag to be the
 * ViewHolder that built that row.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Context context;
    public LayoutInflater inflater;
    /**
     * May stay null until setItems or addItems is called; every reader here treats null as an
     * empty list.
     */
    protected List<T> items;

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets no fields, so context, inflater and items all stay null.
     */
    public ArrayListAdapter(Class<?> cls) {

    }

    public ArrayListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Negative or too-large positions yield null instead of throwing, e.g. position 5 on a
        // 5-item list returns null.
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("ArrayListAdapter", "getView:position:" + position);
        ViewHolder<T> vh;
        if (convertView == null) {
            vh = createViewHolder(position, inflater);
            convertView = vh.getRootView();
            // A holder without a root view leaves convertView null, so tagging and binding are
            // skipped and null is returned.
            if (convertView != null)
                convertView.setTag(vh);
        } else {
            vh = (ViewHolder<T>) convertView.getTag();
        }
        if (convertView != null) {
            vh.bind(getItem(position), position);
        }
        return convertView;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (this.items == null) {
            // Adopts the argument list itself, so later calls append into that same list.
            this.items = items;
        } else {
            // addAll needs the held list to be modifiable; a fixed-size list throws here.
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    protected ViewHolder<T> createViewHolder(int position, LayoutInflater inflater) {
        // Subclasses override this to supply the row holder.
        return null;
    }

    public static abstract class BaseViewHolder<T> implements ViewHolder<T> {

        protected View rootView;

        public BaseViewHolder(LayoutInflater inflater) {
            // getLayoutId is called from this constructor, so a subclass's own fields are not yet
            // initialised when it runs.
            rootView = inflater.inflate(getLayoutId(), null);
        }

        public abstract int getLayoutId();

        protected View findViewById(int id) {
            if (rootView == null) {
                return null;
            } else {
                return rootView.findViewById(id);
            }

        }

        @Override
        public View getRootView() {
            return rootView;
        }

    }

    public interface ViewHolder<T> {
        void bind(T data, int position);

        View getRootView();
    }

}
