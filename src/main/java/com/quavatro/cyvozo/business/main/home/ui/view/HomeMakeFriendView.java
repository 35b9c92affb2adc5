/*
 * Hosts the home friend tab: a banner carousel, a bulletin board, a recommend slide in the
 * scrolling header, and a tab strip over a pager with one feed page per label. onViewHidden
 * inflates the layout and builds the presenters and views, and the later refresh paths use those
 * fields without null checks. hideLoading and onRetry both refresh the header parts, then reach
 * the feed through refreshFeedData. That method reuses labels held in HomeFeedLabelCache, or asks
 * HomeFeedLabelPresenter to load them, which answers through showLabels. addFeedLabelViews then
 * rebuilds feedViews and the pager. currentTabIndex is state shared by tab selection, label
 * building and refresh, and the methods that read a page by it first check it against the size of
 * feedViews.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galleza.android.wallet.WalletManager;
import com.galleza.common.ui.util.DensityUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;
import com.quavatro.cyvozo.business.main.home.feed.HomeBannerPresenter;
import com.quavatro.cyvozo.business.main.home.feed.HomeFeedLabelPresenter;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBannerView;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeFeedLabelView;
import com.quavatro.cyvozo.business.main.home.feed.contract.Refreshable;
import com.quavatro.cyvozo.business.main.home.ui.adapter.BannerAdapter;
import com.quavatro.cyvozo.business.main.home.ui.state.PositionState;
import com.quavatro.cyvozo.business.superadmin.callback.SuperAdminCallbacks;
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminStore;
import com.quavatro.cyvozo.business.superadmin.presenter.SuperAdminPresenter;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFriendHallTabClick;
import com.quavatro.cyvozo.tracker.Trackers;
import com.zhpan.bannerview.BannerViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Besides being a tab view, it is the callback target for the banner presenter (setBannerView),
 * the label presenter (showLabels), the tab strip (onTabSelected) and the super-admin presenter
 * (onSuperChanged).
 */
public class HomeMakeFriendView extends BaseTabView implements ViewPagerTabs.TabPageListener, HomeBannerView, HomeFeedLabelView, Refreshable, SuperAdminCallbacks.SuperAdminCallback {
    private BannerViewPager bannerView;

    private HomeBulletinBoardView bulletinBoard;
    private AppBarLayout appBarLayout;
    private ViewPagerTabs feedTabs;
    private ViewPager feedViewPager;
    private HomeRecommendSlideView recommendSlide;
    private LinearLayout scrollHead;

    private HomeBannerPresenter homeMainPresenter;
    private HomeFeedLabelPresenter feedLabelLoader;
    private SuperAdminPresenter superAdminPresenter;
    /**
     * True until the first onActivityResume, and set back to true by onActivityDestroy, so the
     * first resume after creation or destruction skips the reload in hideLoading.
     */
    private boolean isFirstResume = true;

    private PagerAdapter feedPagerAdapter;
    /**
     * One page per label, in label order: position i is the view's tag, its pager page and its
     * tab, and the index used with HomeFeedLabelCache.
     */
    private ArrayList<CyvoZoBaseView> feedViews = new ArrayList<CyvoZoBaseView>();
    /**
     * Position of the visible page in feedViews. It is set by onTabSelected and by
     * addFeedLabelViews from the label flagged selected, and it keeps its old value when no label
     * is flagged.
     */
    private int currentTabIndex = 0;

    public HomeMakeFriendView(Context context) {
        super(context);
    }

    public HomeMakeFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onViewHidden() {
        super.onViewHidden();
        setContentView(R.layout.layout_home_makefriend);
        // Presenters come first because they need no views: the permission fetch started here only
        // reaches onSuperChanged, which writes to SuperAdminStore.
        initPresenters();
        initViews();
    }

    private void initViews() {
        setRefreshable(this);
        bulletinBoard = findViewById(R.id.home_bulletin_board);
        bulletinBoard.init(getContext());
        scrollHead = findViewById(R.id.ll_scroll_head);

        bannerView = findViewById(com.wellara.chorus.R.id.banner_view);
        bannerView.a(0, 0, 0, DensityUtils.dp2px(5));
        bannerView.d(DensityUtils.dp2px(5));
        bannerView.b(DensityUtils.dp2px(5), DensityUtils.dp2px(15));
        bannerView.setAdapter(new BannerAdapter("home"));

        appBarLayout = findViewById(R.id.appbar_home);
        ViewParam viewParam = new ViewParam();
        viewParam.type = "home_head_recommend";
        viewParam.soucreFrom = "";
        recommendSlide = (HomeRecommendSlideView) ViewFactory.createView(getContext(), HomeRecommendSlideView.class, viewParam);

        // Index 0 puts the recommend slide above the children that the layout already gives the
        // scroll head.
        scrollHead.addView(recommendSlide, 0);

        feedTabs = findViewById(R.id.vpt_feed);
        feedTabs.setWeightType(0);
        feedTabs.setIsBold(true);
        feedViewPager = findViewById(R.id.vp_feed);
    }

    private void initPresenters() {
        homeMainPresenter = new HomeBannerPresenter();
        feedLabelLoader = new HomeFeedLabelPresenter(this);
        superAdminPresenter = new SuperAdminPresenter();
        superAdminPresenter.setListener(this);
        superAdminPresenter.fetchPermission();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        AppLogger.info("HomeMakeFriendView  onResume--->isFirst=" + isFirstResume);
        // Only resumes after the first one call hideLoading, which resumes the bulletin board and
        // reloads banners, recommend data and the current feed page.
        if (!isFirstResume) {
            hideLoading();
        }
        isFirstResume = false;

    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        pauseRecommendSlide();
        pauseFeedViews();
        if (bulletinBoard != null) {
            bulletinBoard.pause();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        isFirstResume = true;
        if (homeMainPresenter != null) {
            homeMainPresenter.release();
        }
        if (superAdminPresenter != null) {
            // Clears the listener set in initPresenters, so this view is no longer the presenter's
            // callback once it is destroyed.
            superAdminPresenter.setListener(null);
        }

        stopFeedViews();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Uses bulletinBoard, the presenters and recommendSlide without null checks, so it may
        // only run after onViewHidden.
        bulletinBoard.resume();
        refreshRecommendData();
        refreshFeedData();
    }

    private void refreshRecommendData() {
        // Expands the app bar before new banner and recommend data are requested.
        resetAppBarOffset();
        // The banner result comes back through setBannerView on this view.
        homeMainPresenter.requestTopBanner(this);//banners
        homeMainPresenter.requestLauncherAd();

        recommendSlide.onRetry();
        WalletManager.Companion.getInstance().refresh();
    }

    private void refreshFeedData() {
        AppLogger.info("HomeMakeFriendView-refresh-onRefreshData-" + HomeFeedLabelCache.getInstance().hasLabels());
        // Cached labels are reused. Otherwise the loader is asked for them, and its answer arrives
        // in showLabels, which fills the cache and builds the pages.
        if (HomeFeedLabelCache.getInstance().hasLabels()) {
            showFeedLabels();
        } else {
            AppLogger.info("HomeMakeFriendView-refresh-初始化Labels");
            feedLabelLoader.loadLabels();
        }
    }

    private void showFeedLabels() {
        // Existing pages are kept and only the current one is resumed. The pager is built only
        // when there are no pages yet.
        if (!CollectionUtils.isEmpty(feedViews)) {
            refreshCurrentTab();
            return;
        }
        addFeedLabelViews(HomeFeedLabelCache.getInstance().getLabels());
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (bulletinBoard != null) {
            bulletinBoard.resume();
        }
        // Every hide of the loading state also reloads the header data and the visible feed page.
        refreshRecommendData();
        refreshCurrentFeed();
    }

    ///////////////////////////////////start Implements HomeBannerView//////////////////////////////////////////
    @Override
    public void setBannerView(ArrayList<BannerItemModel> banners) {
        // An empty or null list still goes through create with an empty list, replacing earlier
        // banners before the view is hidden. Looping starts only when there are banners.
        if (CollectionUtils.isEmpty(banners)) {
            bannerView.create(new ArrayList<BannerItemModel>());
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.create(banners);
            bannerView.setVisibility(VISIBLE);
            bannerView.startLoop();
        }
    }
    ///////////////////////////////////end Implements HomeBannerView//////////////////////////////////////////

    ///////////////////////////////////start Implements ViewPagerTabs.TabPageListener //////////////////////////////////////////
    @Override
    public void onTabSelected(int index) {
        // Every page is paused before the index changes, so refreshCurrentTab resumes only the
        // newly selected one.
        pauseFeedViews();
        currentTabIndex = index;

        refreshCurrentTab();
    }

    @Override
    public void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    ///////////////////////////////////end Implements ViewPagerTabs.TabPageListener   //////////////////////////////////////////

    private void pauseFeedViews() {
        if (CollectionUtils.isEmpty(feedViews)) {
            return;
        }
        for (CyvoZoBaseView view : feedViews) {
            view.onActivityPause();
        }
    }

    /**
     * Also stops the bulletin board, including when releaseFeedViews calls it during a label
     * rebuild.
     */
    private void stopFeedViews() {
        if (bulletinBoard != null) {
            bulletinBoard.stop();
        }
        if (CollectionUtils.isEmpty(feedViews)) {
            return;
        }
        for (CyvoZoBaseView view : feedViews) {
            view.onActivityDestroy();
        }
    }

    private void refreshCurrentFeed() {
        int size = feedViews.size();
        // With no pages yet, this falls back to the label path, which may build them.
        if (CollectionUtils.isEmpty(feedViews)) {
            refreshFeedData();
            return;
        }
        // An index past the end does nothing. For example, with 3 pages and currentTabIndex 3 it
        // returns here.
        if (size <= currentTabIndex) {
            return;
        }

        CyvoZoBaseView currentFeed = feedViews.get(currentTabIndex);
        // Unlike refreshCurrentTab, this neither pauses the other pages nor stores the index in
        // HomeFeedLabelCache.
        if (currentFeed instanceof HomeFeedView) {
            ((HomeFeedView) currentFeed).resumeFeed();
            trackTabClick();
        }
    }

    public void pauseRecommendSlide() {
        if (recommendSlide == null) {
            return;
        }
        recommendSlide.onActivityPause();
    }

    public void resumeRecommendSlide() {
        if (recommendSlide == null) {
            return;
        }
        recommendSlide.scheduleReload();
    }

    public void pauseBulletinBoard() {
        if (bulletinBoard != null) {
            bulletinBoard.pause();
        }
    }

    public void resumeBulletinBoard() {
        if (bulletinBoard != null) {
            bulletinBoard.resume();
        }
    }

    public AppBarLayout getAppbar_home() {
        return appBarLayout;
    }

    public int getAppbarOffsetHeight() {
        // Gives 0 before initViews, and also before the tab strip has been measured.
        return (feedTabs == null) ? 0 : feedTabs.getMeasuredHeight();
    }

    public int getHomeHeadRecommendHeight() {
        return (recommendSlide == null) ? 0 : recommendSlide.getMeasuredHeight();
    }

    private void resetAppBarOffset() {
        // Requires appBarLayout's layout params to be CoordinatorLayout.LayoutParams, otherwise
        // this cast throws.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior tmpbehavior = (AppBarLayout.Behavior) behavior;
            // Offset 0 means fully expanded, and it is written only when the bar has been
            // scrolled.
            if (tmpbehavior.getTopAndBottomOffset() != 0) {
                tmpbehavior.setTopAndBottomOffset(0);
            }
        }
    }

    @Override
    public void refresh() {
        // Only the visible page is refreshed, and only if the index is in range and the page is a
        // HomeFeedView. The app bar is then expanded in any case.
        if (!CollectionUtils.isEmpty(feedViews)) {
            int size = feedViews.size();
            if (size > currentTabIndex && feedViews.get(currentTabIndex) instanceof HomeFeedView) {
                HomeFeedView homeFeedView = (HomeFeedView) feedViews.get(currentTabIndex);
                homeFeedView.refresh();
            }
        }
        resetAppBarOffset();
    }


    ///////////////////////////////////start  feed部分区 //////////////////////////////////////////

    ///////////////////////////////////start Implements HomeFeedLabelView  //////////////////////////////////////////
    @Override
    public void showLabels(ArrayList<HomeFeedLabelModel> tags) {
        // The bulletin board is shown even when no labels came back.
        bulletinBoard.setVisibility(VISIBLE);
        if (CollectionUtils.isEmpty(tags)) {
            AppLogger.info("HomeMakeFriendView-refreshTags-tags is empty");
            // With no labels, the cache and pages are left as they were and PositionState(0, true)
            // is posted on the default EventBus instead.
            EventBus.getDefault().post(new PositionState(0, true));
            return;
        }
        AppLogger.info("HomeMakeFriendView-refreshTags-tags is save");
        // The cache is filled before the pages are built, because the adapter's getPageTitle reads
        // names from the cache by position.
        HomeFeedLabelCache.getInstance().setLabels(tags);
        addFeedLabelViews(tags);
    }

    private void addFeedLabelViews(ArrayList<HomeFeedLabelModel> tags) {
        AppLogger.info("HomeMakeFriendView-addFeedLabelView");
        // Old pages are paused and destroyed before the list is cleared, so no removed page keeps
        // running.
        releaseFeedViews();
        feedViews.clear();
        if (CollectionUtils.isEmpty(tags)) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            HomeFeedLabelModel feedTag = tags.get(i);
            AppLogger.info("HomeMakeFriendView-addFeedLabelView-label name is " + feedTag.tag_name);
            ViewParam viewParam = new ViewParam();
            viewParam.index = feedTag.tagid;
            viewParam.title = feedTag.tag_name;
            // selected == 1 marks the default tab, and if several labels have it the last one
            // wins. For example, flags [0, 1, 1] give currentTabIndex 2.
            viewParam.shift = feedTag.selected == 1;
            if (feedTag.selected == 1) {
                currentTabIndex = i;
            }
            CyvoZoBaseView feedView = ViewFactory.createView(getContext(), HomeFeedView.class, viewParam);
            feedView.setTag(i);
            feedViews.add(feedView);
        }
        initFeedPager();
    }

    private void releaseFeedViews() {
        if (CollectionUtils.isEmpty(feedViews)) {
            return;
        }
        pauseFeedViews();
        stopFeedViews();
    }

    private void initFeedPager() {
        AppLogger.info("HomeMakeFriendView-initFeedLabelView");

        // Without the pager or tab strip, feedViews is filled but no pager is set up.
        if (feedViewPager == null || feedTabs == null) {
            AppLogger.info("HomeMakeFriendView-initFeedLabelView-view is null");
            return;
        }
        // The adapter is created once. Later rebuilds only notify it, and getItemPosition then
        // returns POSITION_NONE for views no longer in feedViews, so the pager drops them.
        if (feedPagerAdapter == null) {
            feedPagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    if (feedViews == null) {
                        return 0;
                    }
                    return feedViews.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The page view itself is the key object, which is why isViewFromObject
                    // compares by identity.
                    container.addView(feedViews.get(position));
                    return feedViews.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getItemPosition(Object object) {
                    int index = feedViews.indexOf(object);
                    return index >= 0 ? index : POSITION_NONE;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // Titles are looked up in the cache by position, so the cache's label order
                    // has to match feedViews. Both come from the same list in showLabels and
                    // showFeedLabels.
                    return HomeFeedLabelCache.getInstance().getTagName(position);
                }

                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    super.setPrimaryItem(container, position, object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
            feedViewPager.setAdapter(feedPagerAdapter);
        } else {
            feedPagerAdapter.notifyDataSetChanged();
        }
        feedTabs.setSidePadding(10);
        feedTabs.setViewPager(feedViewPager);
        feedTabs.setOnPageChangeListener(this);
        feedViewPager.setCurrentItem(currentTabIndex);

        refreshCurrentTab();
        // Scrolls the tab strip so the selected tab is visible once it has been laid out.
        feedTabs.scrollToTabWhenLaidOut(currentTabIndex);
        AppLogger.info("HomeMakeFriendView-initFeedLabelView-end");
    }

    private void refreshCurrentTab() {
        AppLogger.info("HomeMakeFriendView-currentRefreshTab-start");
        int size = feedViews.size();
        if (size <= currentTabIndex) {
            return;
        }

        if (feedViews.get(currentTabIndex) instanceof HomeFeedView) {
            // All pages are paused and only the current one is resumed. The index is stored in the
            // cache before trackTabClick reads the cache's current label.
            pauseFeedViews();

            HomeFeedLabelCache.getInstance().setTagIndex(currentTabIndex);
            HomeFeedView homeFeedView = (HomeFeedView) feedViews.get(currentTabIndex);
            homeFeedView.resumeFeed();
            trackTabClick();
        }
    }

    private void trackTabClick() {
        HomeFeedLabelModel tagModel = HomeFeedLabelCache.getInstance().getCurrentLabel();
        // When the cache has no current label, no tab-click event is sent.
        if (tagModel == null) {
            return;
        }
        TrackFriendHallTabClick trackFriendHallTabClick = new TrackFriendHallTabClick();
        trackFriendHallTabClick.label_id = TextUtils.isEmpty("" + tagModel.tagid) ? "" : "" + tagModel.tagid;
        trackFriendHallTabClick.label_name = TextUtils.isEmpty(tagModel.tag_name) ? "" : tagModel.tag_name;
        Trackers.getInstance().sendTrackData(trackFriendHallTabClick);
    }
    ///////////////////////////////////end Implements HomeFeedLabelView   //////////////////////////////////////////

    ///////////////////////////////////end Feed部分区    //////////////////////////////////////////

    @Override
    public void onSuperChanged(boolean isSuperAdmin) {
        // The permission result is only stored in SuperAdminStore. This view does not change its
        // layout for it.
        SuperAdminStore.setSuper(isSuperAdmin);
    }

    public void setBannerAutoPlay(boolean enable) {
        // This does nothing until initViews has found the banner.
        if (bannerView == null) {
            return;
        }
        if (enable) {
            bannerView.startLoop();
        } else {
            bannerView.stopLoop();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
    }
}
