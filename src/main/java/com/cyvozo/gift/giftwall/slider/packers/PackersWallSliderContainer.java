/*
 * Shows the user's packed gift items as swipeable pages with an indicator, or an empty-state panel
 * when there is nothing to show. The Builder fills a GiftWallDisplayConfig and calls the private
 * constructor, which inflates the layout, sizes the pager from config.maxCount and attaches the
 * pager adapter. updateData packs items into pages by area in groupByWidth, hands the groups to
 * the adapter and reloads the current page. Swipes come back through onPageSelected, which updates
 * currentPage, the indicator and a shared page LiveData.
 */
package com.cyvozo.gift.giftwall.slider.packers;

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
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.slider.PagePositionSource;
import com.cyvozo.gift.giftwall.slider.packers.page.callback.PackersSelectListener;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PackersWallSliderContainer extends LinearLayout implements ViewPager.OnPageChangeListener, PagePositionSource {

    protected Context context;
    protected InkeViewPager viewPager;
    protected SlidingIndicator indicator;
    protected LinearLayout sliderContainer;
    /**
     * 空状态
     */
    protected LinearLayout defaultContainer;
    protected GiftWallDisplayConfig config;
    protected PackersWallSliderAdapter sliderAdapter;
    protected PackersSelectListener pageListener;
    /**
     * setupAdapter passes this value as it stands then, which is 0, to the adapter as the page it
     * keeps on refresh.
     */
    protected int currentPage = 0;
    private int lastPageCount;
    /**
     * This is the page holding the default gift found by the last groupByWidth call, or 0 if none
     * matched.
     */
    private int defaultPage = 0;
    private List<List<PackersModel>> pageGroups;//礼物按大小分组

    private PackersWallSliderContainer(Context context, GiftWallDisplayConfig config, PackersSelectListener listener) {
        super(context);
        this.context = context;
        this.pageListener = listener;
        this.config = config;
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's views inside this container, so initViews can find
        // them with findViewById.
        LayoutInflater.from(this.context).inflate(R.layout.refactor_normal_packers, this, true);
        initViews();
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        defaultContainer = findViewById(R.id.packers_wall_container_default_llyt);
        viewPager = findViewById(R.id.pager);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
        layoutParams.height = config.maxCount;
        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(this);
        sliderContainer = findViewById(R.id.gift_wall_slider_container_llyt);
        //主要是控制Slider背景高度包含指示器的高度
        ViewGroup.LayoutParams sliderParams = sliderContainer.getLayoutParams();
        sliderParams.height = config.maxCount + DensityUtil.dip2px(getContext(), 11.0F);
        sliderContainer.setLayoutParams(sliderParams);
        indicator = findViewById(R.id.gallery_indicator);
        // This runs last because it needs the pager and the indicator found above.
        setupAdapter();
    }

    public View getCurrentRootView() {
        return sliderContainer;
    }

    @Override
    public int getCurrentItemOnViewPager() {
        return currentPage;
    }

    protected void setupAdapter() {
        sliderAdapter = new PackersWallSliderAdapter(context, config, pageListener, currentPage);
        viewPager.setAdapter(sliderAdapter);
        StateListDrawable sld = new StateListDrawable();
        // A state set with no states matches every state, so the drawable from the config.spacing
        // resource is always used.
        sld.addState(new int[]{}, getResources().getDrawable(config.spacing));
        indicator.setIndicatorDrawable(sld);
    }

    /**
     * 返回背包类礼物默认选中位置
     *
     * @return 默认礼物位置
     */
    public int getDefaultSelectedPage() {
        return defaultPage;
    }

    /**
     * 显示空状态
     */
    public void showEmptyState() {
        defaultContainer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
    }

    /**
     * 初始化礼物面板
     *
     * @param mGifts 礼物列表数据
     * @param giftModel 指定的礼物
     */
    public void updateData(List<PackersModel> mGifts, PackersModel giftModel) {
        // groupByWidth returns null for a null or empty list. Without groups, the empty state
        // replaces the pager.
        pageGroups = groupByWidth(mGifts, giftModel);
        if (CollectionUtils.isEmpty(pageGroups)) {
            defaultContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            return;
        }
        defaultContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        int pageCount = pageGroups.size();
        indicator.setVisibility(pageCount <= 1 ? View.GONE : View.VISIBLE);
        indicator.setCount(pageCount);
        // currentPage carries over from earlier data, so the pager tries to stay on the same page
        // index.
        viewPager.setCurrentItem(currentPage);
        indicator.setSelectedIndex(currentPage);

        //refresh the pages with the new groups
        sliderAdapter.setPages(pageGroups);
        // notifyDataSetChanged asks getItemPosition about each page. Only the adapter's kept page
        // survives; the others are rebuilt from the new groups.
        sliderAdapter.notifyDataSetChanged();
        lastPageCount = pageCount;
        // The page for currentPage is then found by its tag and reloaded directly, since it may
        // not be the page the adapter kept.
        View childAt = viewPager.findViewWithTag(sliderAdapter.tagForPosition(currentPage));
        if (childAt != null) {
            PackersWallPageView pageView = (PackersWallPageView) childAt;
            pageView.setData(pageGroups.get(currentPage));
        }
    }

    /**
     * 按尺寸分组显示
     *
     * @param packersModels 背包礼物
     * @param defaultModel 默认选中的礼物
     */
    private List<List<PackersModel>> groupByWidth(List<PackersModel> packersModels, PackersModel defaultModel) {
        // This is reset first, so a default gift from an earlier call cannot leave a stale page
        // index.
        defaultPage = 0;
        if (CollectionUtils.isEmpty(packersModels)) {
            return null;
        }

        List<List<PackersModel>> groupList = new ArrayList<>();

        // 当前页已占用的比例
        double width = 0;

        // tempPackers is the page being filled. width is the summed share already used on it, with
        // 1 meaning full.
        List<PackersModel> tempPackers = null;
        for (int i = 0; i < packersModels.size(); i++) {
            PackersModel packersModel = packersModels.get(i);
            // Null entries and entries without a gift model are skipped and get no location.
            if (packersModel == null || packersModel.getGiftModel() == null) {
                continue;
            }

            // An item's share of a page is its width rate times its height rate.
            double dimensionWidth = packersModel.getWidthRate() * packersModel.getHeightRate();

            // A new page opens when the current one is empty or the item exceeds what remains. For
            // shares 0.5, 0.25 and 0.5: the first opens page 0 (width 0.5), and the second fits
            // (width 0.75). The third needs 0.5 but only 0.25 remains, so page 1 opens and width
            // restarts at 0. A share of 0 leaves width at 0, so the next item opens another page.
            if (width == 0) {

                tempPackers = new ArrayList<>();

                groupList.add(tempPackers);

            } else if (1 - width < dimensionWidth) {
                tempPackers = new ArrayList<>();

                groupList.add(tempPackers);

                width = 0;

            }

            // location is stored as page:index, so the third item in the example above becomes
            // "1:0".
            packersModel.getGiftModel().location = (groupList.size() - 1) + ":" + tempPackers.size();
            Log.e("niwaxx", "背包-礼物名字：" + packersModel.getGiftModel().name + " " + packersModel.getGiftModel().location);

            tempPackers.add(packersModel);

            width += dimensionWidth;

            //判断是否默认位置
            if (defaultModel != null && defaultModel.getGiftModel() != null) {
                // Gifts are matched by id. If several items match, the last one sets defaultPage.
                if (packersModel.getGiftModel().id == defaultModel.getGiftModel().id && groupList.size() > 0) {
                    defaultPage = groupList.size() - 1;
                }
            }
        }

        return groupList;
    }

    public void setCurrentPage(int page) {
        // Out-of-range pages, and calls made before the adapter and pager exist, are ignored.
        if (page < 0
                || sliderAdapter == null
                || page >= sliderAdapter.getCount()
                || viewPager == null) {
            return;
        }
        currentPage = page;
        viewPager.setCurrentItem(page);
    }

    /**
     * 返回最后一页
     */
    public int getLastPage() {
        if (sliderAdapter == null || sliderAdapter.getCount() <= 0) {
            return 0;
        }
        return sliderAdapter.getCount() - 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator, currentPage and the shared page LiveData are updated before the empty
        // check. postValue delivers the index to observers on the main thread.
        indicator.setSelectedIndex(position);
        currentPage = position;
        CurrentPageHolder.INSTANCE.getPageLiveData().postValue(currentPage);
        if (CollectionUtils.isEmpty(pageGroups)) {
            return;
        }
        // The selected page is reloaded from its group, found through its position tag. A page
        // that has not been created yet is skipped.
        List<PackersModel> giftList = pageGroups.get(position);
        PackersWallPageView pageView = viewPager.findViewWithTag(sliderAdapter.tagForPosition(position));
        if (pageView != null) {
            pageView.setData(giftList);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static final class Builder {

        private Context context;
        private GiftWallDisplayConfig config;
        private PackersSelectListener listener;

        public Builder(Context context) {
            if (context == null) {
                return;
            }
            this.context = context;
            // Each builder owns one config; the setters fill it and build hands it to the
            // container.
            config = new GiftWallDisplayConfig();
        }

        public PackersWallSliderContainer.Builder setHeight(int height) {
            // maxCount holds the height. The container uses it for the pager, and the item adapter
            // uses it for cell heights.
            config.maxCount = height;
            return this;
        }

        public PackersWallSliderContainer.Builder setMinCount(int minCount) {
            // minCount scales cell widths in the item adapter.
            config.minCount = minCount;
            return this;
        }

        public PackersWallSliderContainer.Builder setColumns(int columns) {
            config.columns = columns;
            return this;
        }

        public PackersWallSliderContainer.Builder setSpacing(int spacing) {
            // spacing is the drawable resource for the indicator.
            config.spacing = spacing;
            return this;
        }

        public PackersWallSliderContainer.Builder setPadding(int padding) {
            // padding is the color resource for the cell borders.
            config.padding = padding;
            return this;
        }

        public PackersWallSliderContainer.Builder setListener(PackersSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public PackersWallSliderContainer build() {
            return new PackersWallSliderContainer(context, config, listener);
        }
    }
}
