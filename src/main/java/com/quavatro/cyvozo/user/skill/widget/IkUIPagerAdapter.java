/*
 * Splits PagerAdapter's page lifecycle into create, bind and remove steps that subclasses supply.
 * instantiateItem and destroyItem are final, so each page is created and then bound before it is
 * returned, and destruction goes only to removeItem.
 */
package com.quavatro.cyvozo.user.skill.widget;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Subclasses still implement getCount and isViewFromObject from PagerAdapter.
 */
public abstract class IkUIPagerAdapter extends PagerAdapter {
    private SparseArray<Object> itemCache;

    public IkUIPagerAdapter() {
        itemCache = new SparseArray<>();
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = createItem(container, position);
        bindItem(container, item, position);
        return item;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        removeItem(container, position, object);
    }

    protected abstract Object createItem(@NonNull ViewGroup container, int position);

    protected abstract void removeItem(@NonNull ViewGroup container, int position, @NonNull Object object);

    protected abstract void bindItem(@NonNull ViewGroup container, @NonNull Object object, int position);
}
