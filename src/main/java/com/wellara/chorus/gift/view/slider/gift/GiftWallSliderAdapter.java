/*
 * Pager adapter that builds one GiftWallPageView per page of gifts, tags each view with its page
 * index and fills it from the pages list. The pages field is assigned from outside; while it is
 * null or empty the count is 0.
 */
package com.wellara.chorus.gift.view.slider.gift;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.chorus.gift.config.GiftPageConfig;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.gift.view.slider.gift.page.GiftWallPageView;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.List;

public class GiftWallSliderAdapter extends PagerAdapter {

    List<List<GiftModel>> pages;
    private GiftPageConfig pageConfig;
    private GiftSelectListener listener;
    private Context context;
    private int currentPosition;

    public GiftWallSliderAdapter(Context context, GiftPageConfig pageConfig, GiftSelectListener listener, int currentPosition) {
        this.context = context;
        this.pageConfig = pageConfig;
        this.listener = listener;
        this.currentPosition = currentPosition;
    }

    @Override
    public int getCount() {
        if (CollectionUtils.isEmpty(pages)) {
            return 0;
        } else {
            return pages.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GiftWallPageView v = new GiftWallPageView(context, pageConfig, listener);
        // The tag lets the container find this page with findViewWithTag and lets getItemPosition
        // compare positions.
        v.setTag(position);
        container.addView(v);
        v.setData(pages.get(position));
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        View v = (View) object;
        // Only the page whose tag equals the position given at construction is reported as
        // changed, so notifyDataSetChanged recreates that one page; with currentPosition 0, page 0
        // is rebuilt and pages 1 and up keep their views.
        if (currentPosition == ((Integer) v.getTag()).intValue()) {
            return PagerAdapter.POSITION_NONE;
        }
        return PagerAdapter.POSITION_UNCHANGED;
    }
}
