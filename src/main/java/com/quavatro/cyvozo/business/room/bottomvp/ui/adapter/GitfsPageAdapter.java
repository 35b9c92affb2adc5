/*
 * Pager adapter over a fixed list of prebuilt page views: each page view is added to the container
 * when instantiated, serves as its own key, and is removed again on destroy, with titles read by
 * the same position.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class GitfsPageAdapter extends PagerAdapter {
    private ArrayList<View> pages;
    private String[] titles;
    public GitfsPageAdapter(ArrayList<View> pages,String[] titles){
        this.pages=pages;
        this.titles=titles;
    }
    @Override
    public int getCount() {
        return pages == null ? 0 :pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView =pages.get(position);
        container.addView(pageView);
        return pageView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));

    }
    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as pages, or asking for the title of a later
        // page throws.
        return titles[position];
    }

}
