/*
 * ViewPager adapter that creates one ScoreWallPageView for each page of gifts, tags it with its
 * index and fills it at once. setPages must be called before the pager asks for pages, since
 * instantiateItem reads the list directly. getItemPosition steers notifyDataSetChanged: only the
 * page whose index equals the position given at construction is recreated, and all other pages are
 * kept.
 */
package com.cyvozo.gift.giftwall.slider.score;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.score.callback.ScoreItemListener;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.List;

public class ScoreWallSliderAdapter extends PagerAdapter {
    private List<List<GiftModel>> pages;

    private Context context;

    private ScoreItemListener listener;

    private GiftWallDisplayConfig config;

    /**
     * Fixed at construction and never updated.
     */
    private int position;

    public ScoreWallSliderAdapter(Context context, GiftWallDisplayConfig config, ScoreItemListener listener, int position) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero pages.
        if (CollectionUtils.isEmpty(pages)) {
            return 0;
        }
        return pages.size();
    }

    public void setPages(List<List<GiftModel>> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ScoreWallPageView pageView = new ScoreWallPageView(context, config, listener);
        // The tag lets the container find this page with findViewWithTag and lets getItemPosition
        // read the index back.
        pageView.setTag(position);
        container.addView(pageView);
        //以下直接添加
        pageView.setData(pages.get(position));
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getItemPosition(Object object) {
        View giftWallPageView = (View) object;
        int position = (Integer) giftWallPageView.getTag();
        // Built with 0, page 0 is destroyed and rebuilt on notifyDataSetChanged while page 1 keeps
        // its view.
        if (this.position == position) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
