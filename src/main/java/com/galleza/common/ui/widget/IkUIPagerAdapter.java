/*
 * A pager adapter that caches each created page object by position and reuses it. instantiateItem
 * calls createItem only when the cache has no entry, then always calls bindItem. destroyItem only
 * calls removeItem and keeps the cache entry, so a page that returns later is rebound instead of
 * recreated.
 */
package com.galleza.common.ui.widget;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class IkUIPagerAdapter extends PagerAdapter {

    private SparseArray<Object> items;

    {
        items = new SparseArray<>();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object item = items.get(position);
        if (item == null) {
            item = createItem(container, position);
            items.put(position, item);
        }
        bindItem(container, item, position);
        return item;
    }

    protected abstract Object createItem(ViewGroup container, int position);

    protected abstract void removeItem(ViewGroup container, int position, Object item);

    protected abstract void bindItem(ViewGroup container, Object item, int position);

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        removeItem(container, position, object);
    }
}
