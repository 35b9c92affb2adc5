/*
 * Supplies the pages of an emoji ViewPager: each position gets a new EmojiPageView built from the
 * shared options, tagged with its index and filled with that page's emoji list. The owner replaces
 * the list through setPages and then calls notifyDataSetChanged, at which point getItemPosition
 * drops any page whose index is past the new page count.
 */
package com.quavatro.cyvozo.wall;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.quavatro.cyvozo.req.EmojiResourceModel;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends PagerAdapter {

    private List<List<EmojiResourceModel>> pages = new ArrayList<>();
    private EmojiWallView.Options options;

    EmojiAdapter(EmojiWallView.Options options){
        this.options = options;

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        EmojiPageView pageView = new EmojiPageView(container.getContext(), options);
        // The index tag lets callers find this page with findViewWithTag and lets getItemPosition
        // compare it with the current page count.
        pageView.setTag(position);
        container.addView(pageView);

        pageView.setData(pages.get(position));

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    public void setPages(List<List<EmojiResourceModel>> pages) {
        this.pages = pages;
    }


    @Override
    public int getItemPosition(Object object) {
        EmojiPageView page = (EmojiPageView) object;

        int position = (int) page.getTag();

        if (position >= pages.size())
            return POSITION_NONE;

        return super.getItemPosition(object);
    }
}
