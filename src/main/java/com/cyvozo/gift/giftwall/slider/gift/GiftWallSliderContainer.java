/*
 * Vertical layout holding a ViewPager of gift pages and a sliding indicator, built through
 * Builder. setGifts packs the gift list into pages by summing each gift's widthRate times
 * heightRate area up to 1.0. It then hands the pages to GiftWallSliderAdapter and keeps the pager,
 * indicator and visible page in step. currentPage tracks page selection and feeds setGifts
 * clamping, getCurrentItemOnViewPager and a shared page LiveData. defaultPage records which page
 * holds the requested gift after each grouping.
 */
package com.cyvozo.gift.giftwall.slider.gift;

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
import com.cyvozo.gift.giftwall.slider.gift.page.GiftWallPageView;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftWallSliderContainer extends LinearLayout implements ViewPager.OnPageChangeListener, PagePositionSource {

    protected Context context;
    protected InkeViewPager viewPager;
    protected GiftWallSliderCallback callback;
    protected SlidingIndicator indicator;
    protected LinearLayout sliderLayout;
    protected GiftWallDisplayConfig config;
    protected GiftWallSliderAdapter adapter;
    /**
     * Index of the selected page, updated by onPageSelected and clamped by setGifts when the page
     * count shrinks.
     */
    protected int currentPage = 0;
    /**
     * Page containing the gift whose id was passed to setGifts, or -1 when none matched.
     */
    private int defaultPage = -1;
    /**
     * Collects settings into a fresh GiftWallDisplayConfig, and each setter writes one config
     * field that initViews, setupAdapter or the page views read.
     */
    public static final class Builder {
        private Context context;
        private GiftWallDisplayConfig config;
        private GiftWallSliderCallback callback;

        public Builder(Context context) {
            if (context == null) {
                return;
            }
            this.context = context;
            this.config = new GiftWallDisplayConfig();
        }

        /**
         * Stored as config.maxCount, which initViews applies as the pager height and
         * GiftWallItemAdapter multiplies by heightRate.
         */
        public Builder setHeight(int height) {
            config.maxCount = height;
            return this;
        }

        /**
         * Stored as config.minCount, the base that GiftWallItemAdapter multiplies by widthRate for
         * item widths.
         */
        public Builder setWidth(int width) {
            config.minCount = width;
            return this;
        }

        /**
         * Stored as config.columns, which initViews uses as a background resource id; zero or less
         * falls back to business_giftwall_color.
         */
        public Builder setBackgroundColor(int color) {
            config.columns = color;
            return this;
        }

        /**
         * Stored as config.spacing, the drawable resource setupAdapter loads for the indicator.
         */
        public Builder setIndicatorRes(int indicatorRes) {
            config.spacing = indicatorRes;
            return this;
        }

        /**
         * Stored as config.padding, the color resource GridItemDecoration uses for item borders.
         */
        public Builder setDividerColor(int color) {
            config.padding = color;
            return this;
        }


        public Builder setCallback(GiftWallSliderCallback callback) {
            this.callback = callback;
            return this;
        }

        public GiftWallSliderContainer build() {
            return new GiftWallSliderContainer(context, config, callback);
        }
    }


    private GiftWallSliderContainer(Context context, GiftWallDisplayConfig config, GiftWallSliderCallback callback) {
        super(context);
        this.context = context;
        this.config = config;
        this.callback = callback;
        setOrientation(LinearLayout.VERTICAL);
        // Inflation must come before initViews, whose findViewById calls expect the layout's
        // pager, indicator and container.
        LayoutInflater.from(this.context).inflate(R.layout.refactor_normal_centre, this, true);
        initViews();
    }

    private void initViews() {

        setBackgroundResource(config.columns <= 0 ? R.color.business_giftwall_color : config.columns);
        sliderLayout = findViewById(R.id.gift_wall_slider_container_llyt);
        viewPager = findViewById(R.id.pager);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager height comes from config.maxCount, and it is set on the params taken from the
        // inflated layout.
        layoutParams.height = config.maxCount;
        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(this);
        indicator = findViewById(R.id.gallery_indicator);
        // setupAdapter needs viewPager and indicator assigned, so it runs last.
        setupAdapter();

    }

    protected void setupAdapter() {
        // During construction currentPage is still 0, so the adapter marks page 0 as the one to
        // rebuild on notifyDataSetChanged.
        adapter = new GiftWallSliderAdapter(context, config, callback, currentPage);
        viewPager.setAdapter(adapter);
        StateListDrawable drawable = new StateListDrawable();
        // An empty state set makes the drawable apply in every state.
        drawable.addState(new int[]{}, getResources().getDrawable(config.spacing));
        indicator.setIndicatorDrawable(drawable);
    }


    /**
     * Page count from the previous setGifts call, used to skip notifyDataSetChanged when the
     * number of pages is unchanged.
     */
    private int pageCount;
    private List<List<GiftModel>> pageGroups;

    /**
     * Regroups the gifts and refreshes the pager. A null or empty list leaves the current pages
     * and views untouched, but defaultPage is still reset to -1.
     */
    public void setGifts(List<GiftModel> gifts, int selectedGiftId) {
        //1.grouping
        pageGroups = groupGifts(gifts, selectedGiftId);
        if (CollectionUtils.isEmpty(pageGroups)) {
            return;
        }
        //2.update data
        int size = pageGroups.size();
        indicator.setVisibility(size <= 1 ? GONE : VISIBLE);
        indicator.setCount(size);
        // If page 4 was showing and only 3 pages remain, currentPage becomes 2.
        if (currentPage >= size) {
            currentPage = size - 1;
        }
        viewPager.setCurrentItem(currentPage);
        indicator.setSelectedIndex(currentPage);

        adapter.setPages(pageGroups);
        // When the count differs the adapter rebuilds; otherwise the existing page views stay and
        // only the visible one is refreshed below.
        if (pageCount != size) {
            adapter.notifyDataSetChanged();
        }
        pageCount = size;
        // The visible page is found by the position tag set in instantiateItem; pages not created
        // yet get their data when they are instantiated.
        View currentPageView = viewPager.findViewWithTag(currentPage);
        if (null != currentPageView) {
            ((GiftWallPageView) currentPageView).setData(pageGroups.get(currentPage));
        }
    }

    public void setCurrentPage(int pos) {
        // Positions out of range and calls made before setup are ignored, and moving to a
        // different page triggers onPageSelected through the listener.
        if (pos < 0 || adapter == null || pos >= adapter.getCount() || viewPager == null) {
            return;
        }
        this.viewPager.setCurrentItem(pos);
    }

    /**
     * Index of the last page, or 0 when there are no pages.
     */
    public int getLastPage() {
        if (this.adapter != null && this.adapter.getCount() > 0) {
            return this.adapter.getCount() - 1;
        }

        return 0;
    }

    public int getDefaultSelectedPage() {
        return defaultPage;
    }


    /**
     * grouping
     *
     * @param gifts          gift list need to grouping
     * @param selectedGiftId default gift's id
     * @return group result
     */
    private List<List<GiftModel>> groupGifts(List<GiftModel> gifts, int selectedGiftId) {
        // Reset first so that a call with no gifts, or with no matching id, reports -1.
        defaultPage = -1;
        if (CollectionUtils.isEmpty(gifts)) {
            return null;
        }
        ArrayList<List<GiftModel>> groupList = new ArrayList<>();

        ArrayList<GiftModel> giftPageItem = null;
        double currentWidth = 0;
        // Example with areas 0.5, 0.25, 0.5: the first gift opens page 0 and the second fits
        // because 0.5 is left. The third needs 0.5 but only 0.25 remains, so it opens page 1.
        for (int i = 0; i < gifts.size(); i++) {
            GiftModel giftModel = gifts.get(i);
            if (giftModel == null) {
                continue;
            }
            double giftArea = giftModel.widthRate * giftModel.heightRate;
            // start a new page when the current one has no room left for this gift
            if (currentWidth == 0 || ((1.0 - currentWidth) < giftArea)) {
                giftPageItem = new ArrayList<>();
                groupList.add(giftPageItem);
                currentWidth = 0;
            }
            // location is the page index followed by the item index as text, so page 1 item 0
            // gives "10".
            giftModel.location = groupList.size() - 1 + "" + giftPageItem.size();
            Log.e("", giftModel.name + " " + giftModel.location);
            giftPageItem.add(giftModel);
            currentWidth += giftArea;
            // A later gift with the same id overwrites the value, so defaultPage ends on the last
            // page holding that id.
            if (selectedGiftId == giftModel.id && groupList.size() > 0) {
                defaultPage = groupList.size() - 1;
            }
        }
        return groupList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Indicator, currentPage and the shared LiveData change before the empty check, so they
        // update even with no pages; postValue delivers on the main thread.
        indicator.setSelectedIndex(position);
        this.currentPage = position;
        CurrentPageHolder.INSTANCE
                .getPageLiveData().postValue(position);
        if (CollectionUtils.isEmpty(pageGroups)) {
            return;
        }
        List<GiftModel> item = pageGroups.get(position);

        // Re-pushes this page's list so the newly shown page reflects the latest grouping.
        GiftWallPageView page = (GiftWallPageView) viewPager.findViewWithTag(position);
        if (page != null) {
            page.setData(item);
        }
        // realPosition is always passed as 0 here.
        callback.onPageChanged(position, 0);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Returns the inflated slider container layout, not this view.
     */
    public View getCurrentRootView() {
        return sliderLayout;
    }

    @Override
    public int getCurrentItemOnViewPager() {
        // Returns the last index recorded by onPageSelected or clamped by setGifts.
        return this.currentPage;
    }
}
