/*
 * Pages song-list views in a ViewPager. songViews is filled from outside, and each page is the
 * KtvListSongView at that index: it is added to the container in instantiateItem and removed in
 * destroyItem. setPrimaryItem records which page view is currently shown.
 */
package com.wellara.chorus.ktv.adapter.room;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.chorus.ktv.ui.room.KtvListSongView;
import com.meicam.nvconvertorlib.a_2;

import java.util.List;

/**
 * 点歌页面Viewpager适配器
 */
public class KtvTabPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Assigned directly by callers; while it is null, the pager reports zero pages.
     */
    public List<KtvListSongView> songViews;
    private View currentView;

    public KtvTabPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentView = (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is returned as the page key, which isViewFromObject matches by
        // identity. The -1, -1 arguments are MATCH_PARENT for width and height. If addView throws,
        // its message goes to a_2.a and the view is still returned.
        View contentView = this.songViews.get(position);
        try {
            container.addView(contentView, -1, -1);
        } catch (Exception e) {
            a_2.a("instantiateItem: " + e.getMessage());
        }
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (songViews == null) {
            return 0;
        } else {
            return this.songViews.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
