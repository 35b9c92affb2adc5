/*
 * Vertical container for the score wall: it splits gifts into pages by their area share and shows
 * them in a ViewPager with a sliding indicator, or shows an empty view instead. Instances come
 * only from Builder, which fills a GiftWallDisplayConfig; the constructor inflates the layout,
 * sizes the empty view and pager to the configured height and creates the page adapter. setData
 * rebuilds pages, clamps the current page, refreshes the adapter and rebinds the visible page.
 * onPageSelected records the new page, publishes it to CurrentPageHolder, rebinds it and tells the
 * listener.
 */
package com.cyvozo.gift.giftwall.slider.score;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.CurrentPageHolder;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.PagePositionSource;
import com.cyvozo.gift.giftwall.slider.score.callback.ScoreItemListener;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ScoreWallSliderContainer extends LinearLayout implements ViewPager.OnPageChangeListener, PagePositionSource {


    protected Context context;

    protected GiftWallDisplayConfig config;

    protected ScoreItemListener listener;
    /**
     * Index of the page shown; clamped by setData, updated by onPageSelected and reported by
     * getCurrentItemOnViewPager.
     */
    protected int currentPage = 0;
    protected InkeViewPager pager;
    protected SlidingIndicator indicator;
    protected ScoreWallSliderAdapter adapter;
    protected LinearLayout rootView;
    protected LinearLayout emptyView;
    private List<List<GiftModel>> pages;

    /**
     * Page count from the previous setData, compared so notifyDataSetChanged is skipped when the
     * count is unchanged.
     */
    private int pageCount;

    private ScoreWallSliderContainer(Context context, GiftWallDisplayConfig config, ScoreItemListener listener) {
        super(context);
        this.context = context;
        this.config = config;
        this.listener = listener;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this.context).inflate(R.layout.refactor_normal_score, this, true);
        initViews();
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.ll_gift_wall_empty);

        // Empty view and pager share config.height so swapping between them keeps the container's
        // height.
        ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
        layoutParams.height = config.height;
        emptyView.setLayoutParams(layoutParams);

        rootView = (LinearLayout) findViewById(R.id.gift_wall_slider_container_llyt);
        pager = (InkeViewPager) findViewById(R.id.pager);

        ViewGroup.LayoutParams pagerLayoutParams = pager.getLayoutParams();
        pagerLayoutParams.height = config.height;
        pager.setLayoutParams(pagerLayoutParams);

        pager.addOnPageChangeListener(this);
        indicator = (SlidingIndicator) findViewById(R.id.gallery_indicator);
        setupPager();
    }

    protected void setupPager() {
        // The adapter captures currentPage now, which is 0, so only page 0 is recreated on later
        // notifyDataSetChanged calls.
        adapter = new ScoreWallSliderAdapter(context, config, listener, currentPage);
        pager.setAdapter(adapter);
        StateListDrawable indicatorDrawable = new StateListDrawable();
        // An empty state set matches every state, so the indicator uses one drawable throughout.
        indicatorDrawable.addState(new int[0], getResources().getDrawable(config.indicatorDrawableRes));
        indicator.setIndicatorDrawable(indicatorDrawable);
    }


    /**
     * Only toggles visibility; pages and the adapter keep their data.
     */
    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
        pager.setVisibility(GONE);
        indicator.setVisibility(GONE);
    }

    public void setData(List<GiftModel> dataList, GiftModel shortCut) {
        pages = buildPages(dataList, shortCut);
        if (!CollectionUtils.isEmpty(pages)) {
            emptyView.setVisibility(GONE);
            pager.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(VISIBLE);
            pager.setVisibility(View.GONE);
            indicator.setVisibility(GONE);
            return;
        }

        int numPages = pages.size();
        // A single page hides the indicator.
        indicator.setVisibility(numPages <= 1 ? GONE : VISIBLE);
        indicator.setCount(numPages);
        // If page 3 was shown and new data yields 2 pages, the index becomes 1.
        if (currentPage >= numPages) {
            currentPage = numPages - 1;
        }
        pager.setCurrentItem(currentPage);
        indicator.setSelectedIndex(currentPage);
        //页数变化时刷新适配器
        adapter.setPages(pages);
        // When the count is unchanged, existing page views stay and only the visible page gets
        // fresh data below; other pages get theirs when selected.
        if (pageCount != numPages) {
            adapter.notifyDataSetChanged();
        }
        pageCount = numPages;
        //重新设置当前页数据
        ScoreWallPageView currentPage = (ScoreWallPageView) pager.findViewWithTag(this.currentPage);
        if (currentPage != null) {
            currentPage.setData(pages.get(this.currentPage));
        }
    }

    public void setCurrentPage(int position) {
        // Out-of-range positions, or a call before the pager and adapter exist, are ignored.
        if (position >= 0 && adapter != null && position < adapter.getCount() && pager != null) {
            pager.setCurrentItem(position);
        }
    }

    public int getLastPage() {
        // Zero pages report 0, not -1.
        return adapter != null && adapter.getCount() > 0 ? adapter.getCount() - 1 : 0;
    }

    /**
     * Stays -1 until a build finds the shortcut gift. Each build resets it first.
     */
    private int defaultSelectedPage = -1;

    public int getDefaultSelectedPage() {
        return defaultSelectedPage;
    }

    /**
     * Greedy packing: each gift's area is widthRate times heightRate, and a new page starts when
     * the running sum is 0 or the remaining share is smaller than the area. Areas 0.5, 0.25, 0.5
     * put the first two on page 0 (sum 0.75) and the third on page 1, since the 0.25 left is less
     * than 0.5. A gift with area above 1 gets a page of its own, a zero-area gift leaves the sum
     * at 0 so the next gift opens a new page, and null entries are skipped.
     */
    private List<List<GiftModel>> buildPages(List<GiftModel> data, GiftModel shortCuts) {
        defaultSelectedPage = -1;
        boolean noData = CollectionUtils.isEmpty(data);
        if (noData) {
            return null;
        }

        //按面积占比装满一页的礼物
        double widthSum = 0;
        List<GiftModel> sub = null;
        List<List<GiftModel>> fullPages = new ArrayList<>();
        for (int i = 0, len = data.size(); i < len; i++) {
            GiftModel giftModel = data.get(i);
            if (giftModel == null) {
                continue;
            }
            double width = giftModel.widthRate * giftModel.heightRate;
            if (widthSum == 0 || 1 - widthSum < width) {
                sub = new ArrayList<>();
                fullPages.add(sub);
                widthSum = 0;
            }
            int pagePosition = fullPages.size() - 1;
            int itemPosition = sub.size();
            // The model itself is given "page:index", e.g. "1:0" for the first gift on the second
            // page.
            giftModel.location = pagePosition + ":" + itemPosition;
            Log.e("devuser", "积分物墙-礼物名字：" + giftModel.name + " " + giftModel.location);
            sub.add(giftModel);
            widthSum += width;
            // Matched by id; if several gifts match, the last match's page wins.
            if (shortCuts != null && giftModel.id == shortCuts.id && fullPages.size() > 0) {
                defaultSelectedPage = fullPages.size() - 1;
            }
        }
        return fullPages;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setSelectedIndex(position);
        currentPage = position;
        // postValue delivers asynchronously on the main thread, so observers may see only the
        // latest of several quick page changes.
        CurrentPageHolder.INSTANCE.getPageLiveData().postValue(position);
        //通过tag找到scoreWallPageView
        if (CollectionUtils.isEmpty(pages)) {
            return;
        }
        List<GiftModel> module = pages.get(position);
        // The page view may have been created before the data changed, so the selected page is
        // refilled from the current pages list.
        ScoreWallPageView giftWallPageView = (ScoreWallPageView) pager.findViewWithTag(position);
        if (giftWallPageView != null) {
            giftWallPageView.setData(module);
        }

        // The offset argument is always 0 here.
        listener.onPositionChanged(position, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public View getCurrentRootView() {
        return rootView;
    }

    @Override
    public int getCurrentItemOnViewPager() {
        return currentPage;
    }

    public static final class Builder {

        private Context context;
        private GiftWallDisplayConfig config;
        private ScoreItemListener listener;

        /**
         * With a null context both fields stay null, so a non-null context is required before any
         * setter, since the setters write into config.
         */
        public Builder(Context context) {
            if (context == null) {
                return;
            }
            this.context = context;
            this.config = new GiftWallDisplayConfig();
        }


        /**
         * Each setter writes into the config that the built container shares, and returns the
         * builder for chaining.
         */
        public Builder setHeight(int height) {
            config.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            config.width = width;
            return this;
        }

        public Builder setSpacing(int spacing) {
            config.spacing = spacing;
            return this;
        }

        public Builder setIndicatorDrawable(int id) {
            config.indicatorDrawableRes = id;
            return this;
        }

        public Builder setBorderColor(int color) {
            config.borderColorRes = color;
            return this;
        }

        public Builder setListener(ScoreItemListener listener) {
            this.listener = listener;
            return this;
        }

        public ScoreWallSliderContainer build() {
            return new ScoreWallSliderContainer(context, config, listener);
        }
    }


}
