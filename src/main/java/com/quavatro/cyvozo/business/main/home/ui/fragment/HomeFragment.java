/*
 * Runs the home screen: a ViewPager whose pages are views held in pages (one make-friend page is
 * added), wrapped in a pull-to-refresh layout, with a no-network banner and a game-mode entry
 * button. Resume, retry, tab selection and network recovery all end in refreshCurrentPage, which
 * calls onRetry on the page at currentTab; a pull gesture goes to that page's onPullRefresh
 * instead. EventBus events arriving on the main thread end the refresh and loading indicators, set
 * currentPage and recheck the network. The app bar offset listener turns pull-to-refresh on and
 * off and pauses or resumes the header's recommend slide and bulletin board. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, and initViews must run before
 * anything touches the views it looks up.
 */
package com.quavatro.cyvozo.business.main.home.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.contract.Refreshable;
import com.quavatro.cyvozo.business.main.home.ui.state.PositionState;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeMakeFriendView;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeRecentView;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeTitleView;
import com.quavatro.cyvozo.business.room.GameRoomManager;
import com.quavatro.cyvozo.business.room.RoomTrackReporter;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.live.RoomCreateHelper;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseLoadingFragment;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.event.Counter;
import com.quavatro.cyvozo.mechanism.event.HeaderHolder;
import com.quavatro.cyvozo.mechanism.event.Toggle;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkStateEvent;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.RoomAllSwitchModel;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHomeTabVisit;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.view.FloatingView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;

/**
 * Receives tab callbacks from ViewPagerTabs and room-close callbacks from the floating room view.
 */
public class HomeFragment extends CyvoZoBaseLoadingFragment implements ViewPagerTabs.TabPageListener, FloatingView.OnFloatRoomCloseListener {
    
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }
    
    /**
     * Each page is itself the view put into the pager, and its index is the tab index held in
     * currentTab.
     */
    private ArrayList<CyvoZoBaseView> pages;
    
    private ViewPager viewPager;
    private View rootView;
    
    /**
     * Set from Counter events; onResume does its refresh and subscription work only while this is
     * 0.
     */
    private int currentPage = 0;
    /**
     * Stays true until the first onResume on page 0 runs onRetry; until then tab selection skips
     * the refresh indicator and network recovery skips the reload.
     */
    private boolean firstResume = true;
    /**
     * Last app bar offset seen, so repeated callbacks with the same value do nothing.
     */
    private int appBarOffset = 0;
    /**
     * Latch pair so the recommend slide is paused or resumed once per crossing of its height, not
     * on every offset change; both start true so the first callback fires whichever branch
     * matches.
     */
    private boolean recommendShown = true, recommendHidden = true;
    private HomeTitleView titleView;
    /**
     * Same latch scheme as above, for the bulletin board and the collapse point of the header.
     */
    private boolean titleCollapsed = true, titleExpanded = true;
    private View networkErrorView;
    private InkePullToRefresh refreshLayout;
    private ImageView gameModeShadow;
    private TextView gameModeEnter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps this fragment registered only once if onCreate runs with it already
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the private findViewById can search this view before getView is used.
        return rootView = inflater.inflate(R.layout.fragment_home, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews assigns titleView, so it has to come before refreshTitleView.
        initViews();
        refreshTitleView();
        
        applyStatusBarPadding(rootView);
    }
    
    private void initViews() {
        // Holds the loading view created below.
        RelativeLayout contentLayout = (RelativeLayout) findViewById(com.wellara.chorus.R.id.fl_content);
        
        networkErrorView = findViewById(com.wellara.chorus.R.id.network_error);
        titleView = (HomeTitleView) findViewById(R.id.home_title_view);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title tap reaches the current page only when ClickUtils allows the click.
                if (ClickUtils.isClickAllowed(v)) {
                    scrollCurrentToTop();
                }
            }
        });
        
        viewPager = (ViewPager) findViewById(R.id.vp_home);
        
        refreshLayout = (InkePullToRefresh) findViewById(com.wellara.chorus.R.id.refreshLayout);
        
        createLoadingView(contentLayout);
        // A pull gesture reloads the current tab; the indicator is finished when a PositionState
        // event arrives.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                AppLogger.info("InkeRefreshHeaderView", " onRefresh--------- ");
                reloadCurrentTab();
            }
        });
        // Only index 0 is filled, matching the single page added below.
        String[] tabTitles = new String[3];
        tabTitles[0] = getContext().getResources().getString(R.string.home_tab_0);
        HomeMakeFriendView fragmentMakeFriend = (HomeMakeFriendView) ViewFactory.createView(getContext(), HomeMakeFriendView.class, null);
        // Added here and removed in onDestroy.
        fragmentMakeFriend.getAppbar_home().addOnOffsetChangedListener(appBarOffsetListener);
        pages = new ArrayList<>();
        pages.add(fragmentMakeFriend);
        
        // Pages are views, so instantiateItem adds the page and returns it as its own key, and
        // isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages == null ? 0 : pages.size();
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
            
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }
            
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
            
        });
        
        // currentTab is 0 here unless onTabSelected has already changed it.
        viewPager.setCurrentItem(currentTab);
        // Shows or hides the banner now; with firstResume still true, a working network does not
        // trigger a reload.
        checkNetwork();

        gameModeShadow = (ImageView) findViewById(R.id.iv_game_mode_enter_shadow);
        gameModeEnter = (TextView) findViewById(R.id.iv_game_mode_enter);

        gameModeEnter.setOnClickListener(v -> onGameModeEntryClick(v));
    }

    private void onGameModeEntryClick(View v) {
        // Opens a room with the left-top source from FromRegistry, then reports the click.
        RoomCreateHelper.factory.newInstance(this)
                .openRoom(1,
                        FromRegistry.INSTANCE.getLeftTop(),
                        "left_top",false, null);

        RoomTrackReporter.INSTANCE.reportGameWindowClick();

    }

    private void subscribeRoomSwitch() {
        // Subscribes again on each qualifying resume; visibility is decided from GameRoomManager's
        // switch and RoomManager's creator check.
        GameRoomManager.requestRoomSwitch().subscribe(model -> updateGameModeEntry(model));
    }

    // The game mode entry is shown only when the switch is on and the user is not the room creator
    private void updateGameModeEntry(RoomAllSwitchModel model) {
        if (GameRoomManager.INSTANCE.getKhSwitchEnabled() && !RoomManager.isCreator()) {
            gameModeEnter.setVisibility(View.VISIBLE);
            gameModeShadow.setVisibility(View.VISIBLE);
            // A visit is reported each time the entry is shown, so repeated resumes report
            // repeated visits.
            RoomTrackReporter.INSTANCE.reportGameWindowVisit();
        } else {
            gameModeEnter.setVisibility(View.GONE);
            gameModeShadow.setVisibility(View.GONE);
        }
    }
    
    
    private void refreshTitleView() {
        if (titleView != null) {
            titleView.onPlaceholder();
        }
    }
    
    private void refreshData() {
        refreshCurrentPage();
    }
    
    /**
     * Falls back to getView when rootView is null; callers need the fragment view to exist, or
     * rootView.findViewById throws.
     */
    private View findViewById(int viewId) {
        if (rootView == null) {
            rootView = getView();
        }
        return rootView.findViewById(viewId);
    }
    
    /**
     * Public entry for outside callers; refreshes only the page at currentTab.
     */
    public void refresh() {
        refreshData();
    }
    
    private void onResumeRefresh() {
    
    }
    
    @Override
    public void onResume() {
        super.onResume();
       
        AppLogger.info("HomeFragment  onresume--->mCurrentPage=" + currentPage);
        // The banner is updated on every resume, before the currentPage check can return early.
        if (networkErrorView != null) {
            networkErrorView.setVisibility(Network.getMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK ? View.VISIBLE : View.GONE);
        }
        
        // With a nonzero currentPage from a Counter event, resume skips the refresh, the
        // room-switch subscription and the floating view hook.
        if (currentPage != 0) {
            return;
        }
        // The first resume shows the loading view and reloads; later ones run the refresh
        // indicator instead.
        if (firstResume) {
            onRetry();
            firstResume = false;
        } else {
            onResumeRefresh();
            refreshLayout.startRefresh();
        }
        
        subscribeRoomSwitch();
        // Hooks onRoomClosed to the floating room view; the hook is cleared in onDestroy.
        if (FloatingViewManager.getInstance().getView() instanceof FloatingView) {
            FloatingView floatView = (FloatingView) FloatingViewManager.getInstance().getView();
            floatView.setOnFloatRoomCloseListener(this);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to every page, not just the visible one.
        if (!CollectionUtils.isEmpty(pages)) {
            for (CyvoZoBaseView page : pages) {
                page.onActivityPause();
            }
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        HomeMakeFriendView makeFriendView = getMakeFriendView();
        if (makeFriendView != null) {
            // The banner autoplays only while the fragment is shown.
            makeFriendView.setBannerAutoPlay(!hidden);
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregisters first so no events reach views that are being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!CollectionUtils.isEmpty(pages)) {
            for (CyvoZoBaseView page : pages) {
                // Detaches the listener that matches each page type, then lets the page release
                // its own resources.
                if (page instanceof HomeMakeFriendView) {
                    ((HomeMakeFriendView) page).getAppbar_home().removeOnOffsetChangedListener(appBarOffsetListener);
                } else if (page instanceof HomeRecentView) {
                    ((HomeRecentView) page).getRecyclerView().removeOnScrollListener(scrollListener);
                }
                page.onActivityDestroy();
            }
        }
        if (FloatingViewManager.getInstance().getView() instanceof FloatingView) {
            FloatingView floatView = (FloatingView) FloatingViewManager.getInstance().getView();
            floatView.setOnFloatRoomCloseListener(null);
        }
        super.onDestroy();
    }
    
    @Override
    public void onRoomClosed() {
        if (gameModeEnter != null) {
            // Unlike updateGameModeEntry, visibility here follows only the switch flag, without
            // the creator check or a visit report.
            gameModeEnter.setVisibility(GameRoomManager.INSTANCE.getKhSwitchEnabled() ? View.VISIBLE : View.GONE);
            gameModeShadow.setVisibility(!GameRoomManager.INSTANCE.getKhSwitchEnabled() ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Index into pages for the selected tab; tab 0 is the make-friend page.
     */
    private int currentTab = 0;
    
    @Override
    public void onTabSelected(int position) {
        currentTab = position;
        // Re-enabled on every switch because the app bar listener may have turned it off on the
        // previous tab.
        refreshLayout.setPullRefreshEnable(true);
        
        // Leaving tab 0 pauses the make-friend page, since it stays attached in the pager.
        if (currentTab != 0) {
            HomeMakeFriendView makeFriendView = getMakeFriendView();
            if (makeFriendView != null) {
                makeFriendView.onActivityPause();
            }
        }
        
        // Before the first resume only the page reload runs, with no refresh indicator.
        if (!firstResume) {
            refreshLayout.startRefresh();
        }
        refreshCurrentPage();
        trackHomeTabVisit();
    }
    
    private void refreshCurrentPage() {
        // A tab index with no page behind it is ignored.
        if (pages.size() > currentTab) {
            pages.get(currentTab).onRetry();
        }
    }
    
    private void reloadCurrentTab() {
        // Only pages that are a BaseTabView support pull-refresh; for others the pull does nothing
        // until a PositionState event ends it.
        if (pages.size() > currentTab && pages.get(currentTab) instanceof BaseTabView) {
            ((BaseTabView) pages.get(currentTab)).onPullRefresh();
        }
    }
    
    public void scrollCurrentToTop() {
        if (pages.size() > currentTab) {
            CyvoZoBaseView view = pages.get(currentTab);
            ((Refreshable) view).refresh();
        }
    }
    
    /**
     * Any PositionState ends both the pull indicator and the loading view, whatever its contents.
     */
    public void onEventMainThread(PositionState state) {
        refreshLayout.finishRefresh();
        stopLoading();
    }
    
    public void onEventMainThread(Counter counter) {
        // A null counter leaves currentPage unchanged.
        if (counter != null) {
            currentPage = counter.count;
        }
    }
    
    public void onEventMainThread(HeaderHolder state) {
        
    }
    
    public void onEventMainThread(NetworkStateEvent event) {
        checkNetwork();
    }
    
    public void onEventMainThread(Toggle event) {
        checkNetwork();
    }
    
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Skips repeats of the last offset, so the updates below run only on real movement.
            if (appBarOffset == verticalOffset) {
                return;
            }
            appBarOffset = verticalOffset;
            updatePullRefreshEnable(verticalOffset);
            updateHeaderState(appBarLayout, verticalOffset);
        }
    };
    
    /**
     * Leaves pull-to-refresh on only while the list cannot scroll further up.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            
        }
        
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (refreshLayout == null) {
                return;
            }
            // Pull to refresh only when the list is scrolled to its top
            refreshLayout.setPullRefreshEnable(!recyclerView.canScrollVertically(-1));
        }
    };
    
    @Override
    public void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }
    
    @Override
    public void onScrollStateChanged(int state) {
        
    }
    
    protected void checkNetwork() {
        // While hidden the banner is left as it is; onResume updates it again.
        if (isHidden()) {
            AppLogger.debug("HomeFragment-checkNetWork-isHidden=true");
            return;
        }
        
        // Stores the state in NetworkConfig for code that reads it from there.
        NetworkConfig.networkState = Network.getState(getContext());
        
        if (Network.getMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            AppLogger.log("HomeFragment-checkNetWork-VISIBLE");
            // Network modes other than the two checked here leave the banner as it is.
            if (networkErrorView.getVisibility() == View.GONE) {
                networkErrorView.setVisibility(View.VISIBLE);
            }
        } else if (Network.getMode() == Network.NetworkMode.NET_WORK_OK) {
            AppLogger.log("HomeFragment-checkNetWork-GONE");
            networkErrorView.setVisibility(View.GONE);
            
            // Reload once the network is back, but not before the first resume
            if (!firstResume && isResumed()) {
                refreshData();
            }
            
        }
    }
    
    @Override
    public void onRetry() {
        // Shows the loading view, which the next PositionState event stops.
        startLoading();
        refreshData();
    }
    
    private void trackHomeTabVisit() {
        TrackHomeTabVisit visit = new TrackHomeTabVisit();
        // Tab 0 gets one key and every other index gets the second key.
        if (currentTab == 0) {
            visit.tab_key = "jiaoyou";
        } else {
            visit.tab_key = "zuijin";
        }
        Trackers.getInstance().sendTrackData(visit);
    }
    
    // Pauses or resumes the recommend slide and the bulletin board as the app bar collapses or expands
    private void updateHeaderState(AppBarLayout appBarLayout, int verticalOffset) {
        HomeMakeFriendView makeFriendView = getMakeFriendView();
        if (makeFriendView == null) {
            return;
        }
        // Example: with a height of 300 px, an offset of -320 pauses the slide once and flips the
        // latch; -310 does nothing more; -200 then resumes it. At exactly 300 both tests hold, and
        // the latch decides which branch runs.
        int recommendHeight = makeFriendView.getHomeHeadRecommendHeight();
        
        if (Math.abs(verticalOffset) >= recommendHeight && recommendHidden) {
            recommendHidden = false;
            recommendShown = true;
            makeFriendView.pauseRecommendSlide();
            
        } else if (Math.abs(verticalOffset) <= recommendHeight
                && recommendShown) {
            recommendShown = false;
            recommendHidden = true;
            makeFriendView.resumeRecommendSlide();
            
        }
        
        // Example: a measured height of 600 px, an offset height of 120 and 10 dp being 30 px
        // gives 450; past 450 the bulletin board resumes, and at or below it pauses.
        int headerToolbarBottom = appBarLayout.getMeasuredHeight() - makeFriendView.getAppbarOffsetHeight() -
                DensityUtil.dpToPx(makeFriendView.getContext(), 10.0F);
        if (Math.abs(verticalOffset) >= headerToolbarBottom && titleExpanded) {
            titleCollapsed = true;
            titleExpanded = false;
            makeFriendView.resumeBulletinBoard();
        } else if (Math.abs(verticalOffset) <= headerToolbarBottom && titleCollapsed) {
            titleCollapsed = false;
            titleExpanded = true;
            makeFriendView.pauseBulletinBoard();
        }
    }
    
    // Pull to refresh is allowed only while the app bar is fully expanded
    private void updatePullRefreshEnable(int offset) {
        if (refreshLayout == null) {
            return;
        }
        // An AppBarLayout offset is 0 when fully expanded and negative while collapsing, so any
        // collapse turns pull-to-refresh off.
        if (offset >= 0) {
            if (refreshLayout != null) {
                refreshLayout.setPullRefreshEnable(true);
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setPullRefreshEnable(false);
            }
        }
    }
    
    private HomeMakeFriendView getMakeFriendView() {
        // The make-friend view is expected at index 0; any other page there, or an empty list,
        // gives null.
        if (pages.size() > 0 && pages.get(0) instanceof HomeMakeFriendView) {
            return ((HomeMakeFriendView) pages.get(0));
        }
        return null;
    }
}
