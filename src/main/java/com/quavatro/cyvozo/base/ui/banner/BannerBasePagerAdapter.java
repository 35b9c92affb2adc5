/*
 * Base adapter for banner pages that keeps its items in a list; with two or more items it reports
 * Integer.MAX_VALUE pages, so paging can go on past the last item.
 */
package com.quavatro.cyvozo.base.ui.banner;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

public abstract class BannerBasePagerAdapter<T> extends PagerAdapter {

    private static final String TAG = "BannerBasePagerAdapter";

    ArrayList<T> items;
    private OnItemClickListener onItemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

    }

    @Override
    public int getCount() {
        int totalCount = items.size();
        // With zero or one item the real size is returned, so a single banner cannot be swiped.
        if (totalCount > 1) {
            // 设置成一个很多的数字, 可以循环看
            return Integer.MAX_VALUE;
        } else {
            return totalCount;
        }
    }

}
