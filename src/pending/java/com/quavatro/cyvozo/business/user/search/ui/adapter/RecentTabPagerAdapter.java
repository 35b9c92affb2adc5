/*
 * Pager adapter that builds one tab view per position and caches it by the category's tab key, so
 * each tab view is created once and later reattached. items and categories are parallel lists read
 * at the same position, and the page count comes from items. A new view loads data at creation if
 * it is at the current position or is not lazy. selectTab later reloads the chosen tab and tells
 * every cached view whether it is selected. destroyItem only detaches a view and leaves it in the
 * cache.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.mechanism.tabsdk.TabViewProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentTabPagerAdapter extends PagerAdapter {

    /**
     * Each item gives the view class and param for the category at the same index, so categories
     * must have at least as many entries as items.
     */
    private List<TabItem> items;

    private ArrayList<TabCategory> categories;
    /**
     * Cache of created tab views keyed by tab key; this class never removes entries from it.
     */
    private HashMap<String, BaseTabView> tabViews = new HashMap<>();
    /**
     * Position whose view loads and is marked selected when first created; it must be set through
     * setCurrentPosition before that page is instantiated to have effect.
     */
    private int currentPosition = 0;
    private BaseTabView parentTabView;
    private ViewGroup container;

    public RecentTabPagerAdapter(List<TabItem> items, ArrayList<TabCategory> categories) {
        this.items = items;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        List<TabItem> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        TabItem item = this.items.get(position);
        String key = this.categories.get(position).getTab_key();
        String id = this.categories.get(position).getTab_id();
        BaseTabView tabView;
        // A cached view is reused as it is: no reload or selection call happens on this path.
        if (this.tabViews.containsKey(key)) {
            tabView = this.tabViews.get(key);
        } else {
            // The live tab first asks the service center for a view made by the provider, which is
            // also set up. With no provider, or a null view, it falls back to the item's view
            // class like the other tabs.
            if ("live".equals(id)) {
                TabViewProvider provider = ServiceCenter.getService(TabViewProvider.class);
                tabView = provider != null ? provider.createTabView(container.getContext()) : null;
                if (tabView != null) {
                    tabView.setViewParam(item.viewParam);
                    tabView.setup();
                } else {
                    tabView = (BaseTabView) ViewFactory.createView(container.getContext(), item.viewClass, item.viewParam);
                    tabView.setViewParam(item.viewParam);
                }
            } else {
                tabView = (BaseTabView) ViewFactory.createView(container.getContext(), item.viewClass, item.viewParam);
                tabView.setViewParam(item.viewParam);
            }
            tabView.setParentView(this.parentTabView);
            // With currentPosition 0, the view at 0 loads and is selected. A view at 1 loads now
            // only if lazyLoad is false; otherwise it waits for selectTab.
            if (position == this.currentPosition) {
                tabView.loadData();
                tabView.onSelected();
            } else if (!tabView.lazyLoad) {
                tabView.loadData();
            }
            this.tabViews.put(this.categories.get(position).getTab_key(), tabView);
        }
        // A cached view may still be in the container, so it is added only when absent.
        if (container.indexOfChild(tabView) == -1) {
            container.addView(tabView);
        }
        return tabView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        String key = this.categories.get(position).getTab_key();
        container.removeView(this.tabViews.get(key));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ArrayList<TabCategory> arrayList = this.categories;
        if (arrayList == null || arrayList.size() == 0) {
            return "";
        }
        return this.categories.get(position).getTab_title();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public BaseTabView getTabView(int position) {
        if (this.tabViews == null || this.categories == null) {
            return null;
        }
        return this.tabViews.get(this.categories.get(position).getTab_key());
    }

    /**
     * Loads data for the chosen cached tab even if it has loaded before, then updates selection on
     * all tabs; a load error is printed and does not stop the selection update.
     */
    public void selectTab(int position) {
        BaseTabView tabView = getTabView(position);
        if (tabView != null) {
            try {
                tabView.loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateTabVisibility(position);
    }

    private void updateTabVisibility(int position) {
        if (this.categories == null || this.categories.size() == 0) {
            return;
        }
        int count = this.categories.size();
        // Only cached views get the calls; an exception from one view is printed and the loop goes
        // on to the next.
        for (int i = 0; i < count; i++) {
            BaseTabView tabView = getTabView(i);
            if (tabView != null) {
                try {
                    if (i == position) {
                        tabView.onSelected();
                    } else {
                        tabView.onUnselected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class TabItem {

        public Class<?> viewClass;

        public ViewParam viewParam;

        public TabItem(Class<?> viewClass, ViewParam viewParam) {
            this.viewClass = viewClass;
            this.viewParam = viewParam;
        }
    }
}
