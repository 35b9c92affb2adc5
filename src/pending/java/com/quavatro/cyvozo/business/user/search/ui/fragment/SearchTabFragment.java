package com.quavatro.cyvozo.business.user.search.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.business.main.topbar.BadgePagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.base.CommonNavigator;
import com.quavatro.cyvozo.business.main.topbar.base.CommonNavigatorAdapter;
import com.quavatro.cyvozo.business.main.topbar.base.MagicIndicator;
import com.quavatro.cyvozo.business.main.topbar.base.PagerIndicator;
import com.quavatro.cyvozo.business.main.topbar.base.PagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.helper.ViewPagerHelper;
import com.quavatro.cyvozo.business.main.topbar.indicator.AlonePagerIndicator;
import com.quavatro.cyvozo.business.main.topbar.simpleview.ColorTransitionPagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.simpleview.SimplePagerTitleView;
import com.quavatro.cyvozo.business.user.search.ui.adapter.RecentTabPagerAdapter;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchUserView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a room tab and a user tab, both showing SearchUserView pages, in a view pager with a
 * custom tab bar. newInstance packs from, keyword and reset_tab "1"; onViewCreated reads them,
 * loadTabs builds parallel lists of tab categories and pages, and setupNavigator wires the
 * adapter, the tab titles, the indicator and the pager together. Selecting a page stores it in the
 * static selectedPage, pushes from and keyword to that page through refreshTab and restyles the
 * titles. scrollState and selectedPage are static, so every instance shares them.
 */
public class SearchTabFragment extends CyvoZoBaseFragment {

    /**
     * reset_tab is compared with this value; on a match the pager starts on the first tab and
     * onResume rebuilds the navigator once.
     */
    private final static String TAG_WHOLE = "1";

    /**
     * 当前滑动状态
     */
    public static int scrollState;

    private View rootView;
    private MagicIndicator magicIndicator;
    private InkeViewPager viewPager;
    private CommonNavigator navigator;
    private RecentTabPagerAdapter pagerAdapter;

    /**
     * 记录选中的页面
     */
    private static int selectedPage;

    /**
     * pagerItems and tabCategories are parallel: index i in both lists is the same tab. loadTabs
     * clears and refills both.
     */
    private ArrayList<RecentTabPagerAdapter.TabItem> pagerItems = new ArrayList<>();

    private ArrayList<TabCategory> tabCategories = new ArrayList<>();

    private final int normalColor = AppContext.getResources().getColor(R.color.search_top_bar_txt_normal);
    private final int selectedColor = AppContext.getResources().getColor(R.color.search_top_bar_txt_selected);



    private String from;
    private String keyword;

    /**
     * Replaced by the "reset_tab" argument in onViewCreated, and set to "0" after the first
     * rebuild in onResume.
     */
    private String resetTab = "1";

    private AlonePagerIndicator indicator;

    /**
     * Title sizes in sp: the selected tab uses 18 with the bold typeface, and the others use 16
     * with the normal one.
     */
    private final int selectedTextSize = 18;
    private final int normalTextSize = 16;

    private final Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
    private final Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

    public static SearchTabFragment newInstance(String from, String keyword) {
        SearchTabFragment fragment = new SearchTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("keyword", keyword);
        bundle.putString("reset_tab", TAG_WHOLE);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_tab_layout,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        from = bundle.getString("from");
        keyword = bundle.getString("keyword");
        resetTab = bundle.getString("reset_tab");
        initViews();
        loadTabs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (InkeViewPager) rootView.findViewById(R.id.recent_pager);
        // Keeps pages within 3 of the current one alive, so with two tabs both pages stay created.
        viewPager.setOffscreenPageLimit(3);
    }

    private static final String ROOM_TAB_ID = "room_search";
    private static final String USER_TAB_ID = "user_search";

    private void loadTabs() {

        pagerItems.clear();
        tabCategories.clear();

        // The room tab carries selected flag 1 and the user tab 0; getTitleView uses this flag for
        // the first styling, so the room tab starts large and bold.
        TabCategory roomItem = new TabCategory(AppContext.getString(R.string.search_by_room_title), ROOM_TAB_ID, ROOM_TAB_ID, 1, 0L);
        TabCategory userItem = new TabCategory(AppContext.getString(R.string.search_by_user_title), USER_TAB_ID, USER_TAB_ID, 0, 0L);

        tabCategories.add(roomItem);
        tabCategories.add(userItem);

        // Both pages get the same from and keyword; they differ only in the "room" extra, which
        // carries the tab's title.
        ViewParam roomParam = new ViewParam();
        roomParam.extras = new Bundle();
        roomParam.extras.putString("from", from);
        roomParam.extras.putString("keyword", keyword);
        roomParam.extras.putString("room", AppContext.getString(R.string.search_by_room_title));

        ViewParam userParam = new ViewParam();
        userParam.extras = new Bundle();
        userParam.extras.putString("from", from);
        userParam.extras.putString("keyword", keyword);
        userParam.extras.putString("room", AppContext.getString(R.string.search_by_user_title));

        pagerItems.add(new RecentTabPagerAdapter.TabItem(SearchUserView.class, roomParam));
        pagerItems.add(new RecentTabPagerAdapter.TabItem(SearchUserView.class, userParam));

        setupNavigator();

    }

    /**
     * Makes a new adapter and navigator on each call, so onResume can rebuild the whole bar. It
     * ends by setting the starting page, which is 0 when resetTab equals TAG_WHOLE and the static
     * selectedPage otherwise.
     */
    private void setupNavigator() {
        pagerAdapter = new RecentTabPagerAdapter(pagerItems, tabCategories);
        viewPager.setAdapter(pagerAdapter);

        final int padding = DensityUtil.dip2px(AppContext.getContext(), 10);

        navigator = new CommonNavigator(getActivity());

        navigator.setAdjustMode(true);
        navigator.setReselectWhenLayout(true);
        navigator.setOnPageChangeListener(new CommonNavigator.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //更新滑动状态
                scrollState = state;
            }

            @Override
            public void onPageSelected(int position) {

                //滑动状态静止下再初始化页面和选中状态
                if (scrollState == 0 && pagerAdapter != null) {
                    // The adapter's tab is selected only when the last reported scroll state is 0;
                    // selectedPage, the page data and the title styles are updated on every call.
                    pagerAdapter.selectTab(viewPager.getCurrentItem());
                }
                selectedPage = position;

                //更新页面数据
                refreshTab(position);
                //更新标题栏文字样式（加粗）
                updateTabStyles(position);
            }
        });

        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The title count follows tabCategories, so titles and pages share their indexes.
                return tabCategories == null ? 0 : tabCategories.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int i_) {
                // Each title is a badge container around a color-changing text view;
                // updateTabStyles later finds that text view by the id top_title_txt.
                final BadgePagerTitleView badgeTitleView = new BadgePagerTitleView(context);
                ColorTransitionPagerTitleView colorTitleView = new ColorTransitionPagerTitleView(context);
                colorTitleView.setPadding(padding);
                colorTitleView.setText(tabCategories.get(i_) == null ? "" : tabCategories.get(i_).getTab_title());

                //设置默认选中文字字号
                if(tabCategories.get(i_) != null) {
                    colorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabCategories.get(i_).getSelected() == 1 ? selectedTextSize : normalTextSize);
                    colorTitleView.setTypeface(tabCategories.get(i_).getSelected() == 1 ? boldTypeface : normalTypeface);
                }

                colorTitleView.setNormalColor(normalColor);
                colorTitleView.setSelectedColor(selectedColor);
                badgeTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap only switches pages when it targets another tab, but it clears the
                        // badge on every tap.
                        if (i_ != viewPager.getCurrentItem()) {
                            // 切换对应页面
                            viewPager.setCurrentItem(i_);
                        }
                        badgeTitleView.setBadgeView(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                });
                badgeTitleView.setInnerPagerTitleView(colorTitleView);
                badgeTitleView.setAutoCancelBadge(true);
                return badgeTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {

                // The single indicator is reused across rebuilds; prepareIndicator first takes it
                // out of any old parent, since a view can have only one parent.
                prepareIndicator(context);
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        pagerAdapter.setCurrentPosition(TAG_WHOLE.equals(resetTab) ? 0 : selectedPage);
        viewPager.setCurrentItem((TAG_WHOLE.equals(resetTab) ? 0 : selectedPage), false);

    }

    /**
     * 重置标题栏的文字样式
     *
     * @param position 当前选中的Tab位置
     */
    private void updateTabStyles(int position) {
        // Restyles every title whose text view is a ColorTransitionPagerTitleView: the tab at
        // position gets 18sp bold and the others get 16sp normal. Tabs whose title view cannot be
        // found are left as they are.
        if (tabCategories != null) {
            int tabCount = tabCategories.size();
            if (tabCount > 0) {
                for (int i = 0; i < tabCount; i++) {
                    PagerTitleView pagerTitleView = navigator.getPagerTitleView(i);
                    if (tabCategories.get(i) != null && (pagerTitleView instanceof ViewGroup)) {
                        View titleContainer = ((ViewGroup) pagerTitleView).findViewById(R.id.top_title_txt);

                        if (titleContainer instanceof ColorTransitionPagerTitleView) {

                            SimplePagerTitleView titleView = (SimplePagerTitleView) titleContainer;

                            //仅加粗当前选中Tab
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == position ? selectedTextSize : normalTextSize);
                            titleView.setTypeface(i == position ? boldTypeface : normalTypeface);
                        }
                    }
                }
            }
        }
    }

    private void prepareIndicator(Context context) {

        if (indicator == null) {

            // Sizes are multiples of one 2dp unit: the line is 4dp high and 16dp wide, with a 2dp
            // corner radius and a 2dp vertical offset.
            int indicatorUnit = DensityUtil.dip2px(AppContext.getContext(), 2);

            indicator = new AlonePagerIndicator(context);

            indicator.setLineHeight(indicatorUnit * 2);

            indicator.setLineWidth(indicatorUnit * 8);

            indicator.setRoundRadius(indicatorUnit);

            indicator.setYOffset(indicatorUnit * 1);

            indicator.setMode(2);
            // The colors are set only when the indicator is first built, so a later change to the
            // tab count does not change the color list.
            indicator.setColors(createIndicatorColors());
        } else {

            ViewParent parent = indicator.getParent();

            if (parent != null && parent instanceof ViewGroup) {

                try {

                    ((ViewGroup) parent).removeView(indicator);

                }catch (Exception e){
                    AppLogger.error(e.getMessage());
                }
            }
        }
    }

    private List<AlonePagerIndicator.ColorPair> createIndicatorColors() {
        // One pair per tab, each with the same start and end colors from resources.
        List<AlonePagerIndicator.ColorPair> pairs = new ArrayList<>(tabCategories.size());

        for (int i = 0; i < tabCategories.size(); i++) {
            pairs.add(new AlonePagerIndicator.ColorPair(
                    AppContext.getResources().getColor(R.color.search_top_bar_line_start),
                    AppContext.getResources().getColor(R.color.search_top_bar_line_end)));
        }
        return pairs;
    }

    /**
     * tab切换时刷新当前tab的视图数据
     *
     * @param index 选中的tab对象索引
     */
    public void refreshTab(int index) {

        // Looks up the page view at index, casts it to SearchUserView and passes the current from
        // and keyword; missing pages are skipped.
        if (pagerAdapter != null) {
            SearchUserView currentTab = (SearchUserView) pagerAdapter.getTabView(index);

            if (currentTab != null) {
                currentTab.setSearchParams(from, keyword);
            }
        }
    }

    /**
     * 接收父级刷新信号
     */
    public void updateSearch(String from, String keyword) {

        // Only the page at selectedPage is refreshed now; the other tab gets the new values when
        // it is next selected through onPageSelected.
        this.from = from;
        this.keyword = keyword;
        refreshTab(selectedPage);
    }

    /**
     * 更新当前选中的Page
     *
     * @param pageIndex 选中的页面索引
     */
    public void setSelectedPage(int pageIndex) {

        // Only stores the index: the pager does not move until setupNavigator next runs with a
        // resetTab other than "1".
        selectedPage = pageIndex;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation runs setupNavigator a second time and sets resetTab to
        // "0", so later resumes leave the pager and its position alone.
        if (TAG_WHOLE.equals(resetTab)) {
            setupNavigator();
            resetTab = "0";
        }
    }
}
