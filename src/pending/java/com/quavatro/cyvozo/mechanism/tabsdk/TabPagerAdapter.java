/*
 * Supplies tab pages to a ViewPager. Each page view is built once and cached under its tab key, or
 * under its tab id for the samecity tab, and later requests for that key reuse the view. A page's
 * class and parameters come from items, and its key, id and title come from categories at the same
 * position, so the two lists must line up. destroyItem only detaches cached views. After
 * notifyDataSetChanged the adapter asks the pager to recreate as many pages as it had, and the
 * rebuilt pages come back from the cache.
 */
package com.quavatro.cyvozo.mechanism.tabsdk;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabPagerAdapter extends PagerAdapter {
    private HashMap<String, BaseTabView> viewCache = new HashMap<>();
    private List<PageInfo> items;
    private ArrayList<TabCategory> categories;
    private BaseTabView parentTabView;
    private int topPadding;
    private int currentIndex;
    private ViewGroup container;

    public static class PageInfo {
        public Class<?> viewClass;
        public ViewParam viewParam;
    }

    private int lastItemCount;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        BaseTabView view;
        final PageInfo pageInfo = items.get(position);
        String type = categories.get(position).getTab_key();
        String id = categories.get(position).getTab_id();
        // The samecity tab is checked by id before any key lookup, so it keeps its own view even
        // when another tab shares its key.
        if ("samecity".equals(id) && viewCache.containsKey(id)) {
            view = viewCache.get(id);
        } else if (viewCache.containsKey(type)) {
            view = viewCache.get(type);
        } else {
            view = ViewFactory.createTabView(container.getContext(), pageInfo.viewClass, pageInfo.viewParam);
            view.setViewParam(pageInfo.viewParam);
            view.setParentView(parentTabView);

            // The current page always loads; any other page loads only while its loaded flag is
            // still false.
            if (position == currentIndex) {
                view.load();
            } else {
                if (!view.loaded) {
                    view.load();
                }
            }
            if ("samecity".equals(id)) {
                viewCache.put(id, view);
            } else {
                viewCache.put(type, view);
            }

        }

        // Every tab except the one with id feed gets topPadding at the top, reapplied on each
        // instantiation whether or not the view came from the cache.
        if (!"feed".equals(id)) {
            view.setPadding(0, topPadding, 0, 0);
        }

        // A cached view may still be attached to the container; adding it a second time would
        // throw, so it is added only when it is absent.
        if (container.indexOfChild(view) == -1) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Null or empty categories, or an out-of-range position, leave the container untouched; in
        // every case the view stays in viewCache for reuse.
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }
        if (position >= 0 && position < categories.size()) {
            String id = categories.get(position).getTab_id();
            if ("samecity".equals(id)) {
                try {
                    container.removeView(viewCache.get(id));
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            } else {
                try {
                    container.removeView(viewCache.get(categories.get(position).getTab_key()));
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }

            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null or empty categories give an empty title.
        return categories == null || categories.size() == 0 ? "" : categories.get(position).getTab_title();
    }

    @Override
    public void notifyDataSetChanged() {
        // Records the page count before the change so that getItemPosition can count it down.
        lastItemCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // With 3 pages, the next three calls return POSITION_NONE and later calls fall back to the
        // default answer.
        if (lastItemCount > 0) {
            // after a data change, force every page to be recreated
            lastItemCount -= 1;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }
}
