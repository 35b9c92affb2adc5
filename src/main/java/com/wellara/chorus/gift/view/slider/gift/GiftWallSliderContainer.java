/*
 * A ViewPager with a page indicator whose pages are built from a flat gift list. setGiftList
 * groups gifts by summing widthRate times heightRate until a page would pass an area of 1, then
 * hands the pages to GiftWallSliderAdapter and refreshes the visible page. Page changes from the
 * pager update the indicator, currentPage and that page's view, then notify the
 * GiftSelectListener. currentPage, the page list and the default page index carry over between
 * calls.
 */
package com.wellara.chorus.gift.view.slider.gift;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.gift.config.GiftPageConfig;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.gift.view.slider.gift.page.GiftWallPageView;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift wall pager: splits gifts into pages by their area and shows them with a page indicator
 */
public class GiftWallSliderContainer extends LinearLayout implements ViewPager.OnPageChangeListener {

    protected Context context;
    protected GiftPageConfig style;
    protected GiftSelectListener listener;
    protected LinearLayout contentLayout;
    protected InkeViewPager pager;
    protected GiftWallSliderAdapter adapter;
    protected SlidingIndicator indicator;
    protected int currentPage = 0;
    private List<List<GiftModel>> giftModelList;
    private int pageCount;
    /**
     * Index of the page holding the default gift, or -1 until setGiftList finds a match; later
     * calls without a match keep the earlier value.
     */
    private int defaultSelectedPage = -1;

    /**
     * Public entry point that only delegates to the private constructor.
     */
    public GiftWallSliderContainer(Context context, GiftPageConfig style, GiftSelectListener listener, byte unused) {
        this(context, style, listener);
    }

    private GiftWallSliderContainer(Context context, GiftPageConfig style, GiftSelectListener listener) {
        super(context);
        this.context = context;
        this.style = style;
        this.listener = listener;
        setOrientation(VERTICAL);
        LayoutInflater.from(this.context).inflate(R.layout.refactor_normal_centre, this, true);
        // A backgroundColor of 0 or below falls back to the default gift wall colour.
        setBackgroundResource(style.backgroundColor > 0 ? style.backgroundColor : R.color.business_giftwall_color);
        contentLayout = (LinearLayout) findViewById(R.id.gift_wall_slider_container_llyt);
        pager = (InkeViewPager) findViewById(R.id.pager);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // The pager height comes from the page config and overrides the layout's own height.
        params.height = style.pagerHeight;
        pager.setLayoutParams(params);
        pager.addOnPageChangeListener(this);
        indicator = (SlidingIndicator) findViewById(R.id.gallery_indicator);
        // The adapter gets currentPage, which is 0 here, so its getItemPosition always reports
        // page 0 as changed.
        adapter = new GiftWallSliderAdapter(context, style, listener, currentPage);
        pager.setAdapter(adapter);
        // A drawable added for the empty state set matches every state, so the indicator shows the
        // same image in any state.
        StateListDrawable dr = new StateListDrawable();
        dr.addState(new int[]{}, getResources().getDrawable(style.indicatorDrawableRes));
        indicator.setIndicatorDrawable(dr);
    }

    public List<List<GiftModel>> getGiftModelList() {
        return giftModelList;
    }

    public View getCurrentRootView() {
        return contentLayout;
    }

    public final void setGiftList(List<GiftModel> list, int defaultSelectedGiftId) {
        List<List<GiftModel>> pages = null;
        if (CollectionUtils.isEmpty(list)) {
            pages = null;
        } else {
            pages = new ArrayList<List<GiftModel>>();
            List<GiftModel> page = null;
            double tmpArea = 0;

            int itemCount = list.size();

            for (int i = 0; i < itemCount; i++) {
                GiftModel model = list.get(i);

                // Null entries are skipped and take no space on a page.
                if (model != null) {
                    double area = model.widthRate * model.heightRate;
                    // A new page starts with the first gift and whenever the space left is smaller
                    // than this gift's area. Example with areas 0.5, 0.4, 0.3: 0.5 opens page 1,
                    // 0.4 fits because 1 - 0.5 = 0.5, then 1 - 0.9 = 0.1 < 0.3 opens page 2. A
                    // gift of area 0 leaves tmpArea at 0, so the next gift opens a new page.
                    if (tmpArea == 0 || 1 - tmpArea < area) {
                        // if current page reaches the max area, turn to next page
                        page = new ArrayList<GiftModel>();
                        pages.add(page);
                        tmpArea = 0;
                    }
                    page.add(model);
                    tmpArea += area;

                    if (model.id == defaultSelectedGiftId && pages.size() > 0) {
                        // Records the page the default gift landed on; if the id occurs more than
                        // once, the last match wins.
                        defaultSelectedPage = pages.size() - 1;
                    }
                }
            }
        }
        giftModelList = pages;
        // A null or empty list ends the method before the indicator or adapter are touched, so the
        // adapter keeps its earlier pages.
        if (CollectionUtils.isEmpty(giftModelList)) {
            return;
        }

        int pageCount = giftModelList.size();

        indicator.setVisibility(pageCount > 1 ? VISIBLE : GONE);
        indicator.setCount(pageCount);

        // Clamps the remembered page when the new list has fewer pages, e.g. currentPage 3 with 2
        // pages becomes 1.
        if (currentPage >= pageCount) {
            currentPage = pageCount - 1;
        }
        pager.setCurrentItem(currentPage);
        indicator.setSelectedIndex(currentPage);

        // The adapter always gets the new list, and the visible page is also refreshed below.
        adapter.pages = giftModelList;
        adapter.notifyDataSetChanged();
        this.pageCount = pageCount;

        // refresh current page
        View view = pager.findViewWithTag(currentPage);
        if (view != null) {
            GiftWallPageView pageView = (GiftWallPageView) view;
            pageView.setData(giftModelList.get(currentPage));
        }
    }

    public int getCurrentPage() {
        if (pager != null) {
            return pager.getCurrentItem();
        }
        return 0;
    }

    public final void selectPage(int page) {
        // Out-of-range pages are ignored, and so is every page when the adapter has no data.
        if (page < 0 || adapter == null || page >= adapter.getCount()) {
            return;
        }

        if (pager != null) {
            pager.setCurrentItem(page);
        }
    }

    public int getLastPage() {
        // Returns 0 both for an empty adapter and for a single page.
        return (adapter == null || adapter.getCount() <= 0) ? 0 : adapter.getCount() - 1;
    }

    public int getDefaultSelectedPage() {
        return defaultSelectedPage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.setSelectedIndex(position);
        currentPage = position;

        // refresh current page
        if (CollectionUtils.isEmpty(giftModelList)) {
            return;
        }

        List<GiftModel> page = giftModelList.get(position);

        // The pager may not have created a view for this position yet; then only the indicator and
        // currentPage change.
        GiftWallPageView pageView = (GiftWallPageView) pager.findViewWithTag(position);
        if (pageView != null) {
            pageView.setData(page);
        }

        GiftModel selectedModel = CollectionUtils.isEmpty(page) ? null : page.get(0);

        // The listener is told only that a page was selected, with no page index or gift.
        listener.onGiftPageSelected();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static final class Builder {
        public GiftPageConfig style;
        public Context context;
        public GiftSelectListener listener;

        public Builder(Context context) {
            // With a null context the builder keeps null fields and creates no default config.
            if (context == null) {
                return;
            }
            this.context = context;
            style = new GiftPageConfig();
        }

    }
}
