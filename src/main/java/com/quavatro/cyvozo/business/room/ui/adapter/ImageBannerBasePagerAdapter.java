package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base pager adapter for image banners: one page per item, each page's view made by the holder
 * that createHolder returns, sized for width x height. It also stores an item click listener.
 */
public abstract class ImageBannerBasePagerAdapter<T> extends PagerAdapter {
    private static final String TAG = ImageBannerBasePagerAdapter.class.getSimpleName();

    private OnItemClickListener itemClickListener;

    protected final int width;
    protected final int height;
    private List<T> items = new ArrayList<T>();

    public ImageBannerBasePagerAdapter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null list empties the pager. The list itself is kept, not a copy.
     */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    protected abstract BaseItemHolder<T> createHolder();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseItemHolder<T> holder = createHolder();
        container.addView(holder.itemView);
        holder.bindItem(position < items.size() ? items.get(position) : null, position);
        return holder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt after setItems or a removal, so no page keeps a stale item.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The view of one page: inflated from getLayoutId, then bindViews looks up its children.
     */
    public abstract static class BaseItemHolder<T> {
        protected final View itemView;
        protected final int width;
        protected final int height;

        public BaseItemHolder(LayoutInflater inflater, int width, int height) {
            this.width = width;
            this.height = height;
            this.itemView = inflater.inflate(getLayoutId(), null, false);
            bindViews(itemView);
        }

        protected abstract int getLayoutId();

        protected abstract void bindViews(View view);

        public abstract void bindItem(T item, int position);
    }
}
