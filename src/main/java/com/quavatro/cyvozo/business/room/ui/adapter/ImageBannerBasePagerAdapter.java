package com.quavatro.cyvozo.business.room.ui.adapter;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base pager adapter for image banners. It only stores an item click listener.
 */
public abstract class ImageBannerBasePagerAdapter<T> extends PagerAdapter {
    private static final String TAG = ImageBannerBasePagerAdapter.class.getSimpleName();

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
    }
}
