/*
 * Shows a tabbed pager of recommendation pages, one per tag, in one of two layouts chosen by the
 * ViewParam type. onViewHidden inflates the layout, finds the tabs and pager, creates a presenter
 * and, for the head type only, subscribes to EventBus. onRetry reuses tags cached in the
 * HomeRecommendTagManager singleton or, for the head type, asks the presenter to load them.
 * showTags caches the result, and addRecommendViews builds one child per tag and binds the pager.
 * Selecting a tab pauses every child and retries the chosen one, while an inactive ActiveFlag
 * event tears the children down and clears the cached tags.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomePopularView;
import com.quavatro.cyvozo.business.main.home.feed.HomePopularPresenter;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagManager;
import com.quavatro.cyvozo.business.main.home.ui.state.EnabledFlag;
import com.quavatro.cyvozo.business.main.home.ui.state.ActiveFlag;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecommendMoreClick;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendSlideView extends CyvoZoBaseView implements View.OnClickListener, HomePopularView,
        ViewPagerTabs.TabPageListener {

    /**
     * Stays GONE until an EnabledFlag event with enabled true arrives, which only reaches
     * head-type instances because only they register.
     */
    private ImageView moreImageView;

    private ViewPager viewPager;
    private ViewPagerTabs tabs;
    private PagerAdapter pagerAdapter;

    private HomePopularPresenter presenter;
    /**
     * Position of the shown child in recommendViews. It is set by tab selection or by a tag marked
     * selected, and every read is bounds-checked because it can outlive a cleared list.
     */
    private int selectedIndex = 0;
    /**
     * Defaults to the head type and is replaced by ViewParam.type when present. The head type
     * registers for events, loads tags itself, builds HomeHeadRecommendView children and opens on
     * selectedIndex; any other type builds HomeRecommendView children and opens on the page saved
     * in the tag manager.
     */
    private String viewType = "home_head_recommend";

    /**
     * Children in tag order; the pager adapter reads this same list, so clearing it and notifying
     * the adapter empties the pager.
     */
    private ArrayList<CyvoZoBaseView> recommendViews = new ArrayList<CyvoZoBaseView>();

    public HomeRecommendSlideView(Context context) {
        super(context);
    }

    public HomeRecommendSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();

        // The type must be read before the layout is chosen and before the head-only EventBus
        // registration below.
        ViewParam viewParam = getViewParam();
        if (viewParam != null) {
            viewType = viewParam.type;
        }
        int layout = "home_head_recommend".equals(viewType) ? R.layout.layout_home_recommend_slide : R.layout
                .layout_home_recommend_slide_two;
        setContentView(layout);
        initViews();
        initPresenter();
        // The isRegistered guard keeps a repeated onViewHidden from subscribing the same instance
        // twice.
        if (!EventBus.getDefault().isRegistered(this)
                && "home_head_recommend".equals(viewType)) {
            EventBus.getDefault().register(this);
        }
    }

    private int strategy = -1;

    @Override
    public void setStrategy(int strategic) {
        strategy = strategic;
    }

    /**
     * Posted 100 ms after each selection so the pager re-measures once the selected child has
     * started loading; onActivityPause removes it.
     */
    private Runnable relayoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null) {
                viewPager.requestLayout();
            }
        }
    };

    private void initViews() {
        tabs = (ViewPagerTabs) findViewById(R.id.vpt_recommend);
        tabs.setWeightType(0);
        tabs.setIsBold(true);
        moreImageView = (ImageView) findViewById(R.id.iv_more);
        moreImageView.setVisibility(View.GONE);
        moreImageView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.vp_recommend);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_more) {
            // Saves the current tab as the page so a second-type slide can open on it through
            // getPage in initPager.
            HomeRecommendTagManager.getInstance().setPage(selectedIndex);
            DMGT.openRecommendHome(getContext());
            Trackers.getInstance().sendTrackData(new TrackRecommendMoreClick());
        }

    }

    private void initPresenter() {
        presenter = new HomePopularPresenter(this);
    }

    @Override
    public void onTabSelected(int position) {
        // Every child is paused, not just the previous one, before the new index is retried.
        pauseChildren();
        selectedIndex = position;
        showSelectedView();
    }

    @Override
    public void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onScrollStateChanged(int state) {

    }

    /**
     * Pauses all children, including those off screen, through onActivityPause.
     */
    private void pauseChildren() {
        if (CollectionUtils.isEmpty(recommendViews)) {
            return;
        }
        for (CyvoZoBaseView view : recommendViews) {
            view.onActivityPause();
        }
    }

    /**
     * Calls onActivityDestroy on each child, which for HomeRecommendView cancels its exposure
     * report and releases its presenter.
     */
    private void releaseChildren() {
        if (CollectionUtils.isEmpty(recommendViews)) {
            return;
        }
        for (CyvoZoBaseView view : recommendViews) {
            view.onActivityDestroy();
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        AppLogger.info("HomeRecommendSlideView-refresh-refresh-" + HomeRecommendTagManager.getInstance().hasTags());
        // The tag manager is a singleton, so tags cached by one slide instance are reused by
        // another. Without cached tags, only the head type loads them, and any other type does
        // nothing here.
        if (HomeRecommendTagManager.getInstance().hasTags()) {
            showCachedTags();
            return;
        }
        AppLogger.info("HomeRecommendSlideView-refresh-\u521d\u59cb\u5316tags-" + viewType);
        if ("home_head_recommend".equals(viewType)) {
            presenter.loadPopular();
        }
    }

    private void showCachedTags() {
        // If the head type already has children, only the selected child is retried. Otherwise the
        // children are rebuilt from the cached tags.
        if ("home_head_recommend".equals(viewType) && !CollectionUtils.isEmpty(recommendViews)) {
            showSelectedView();
            return;
        }
        addRecommendViews(HomeRecommendTagManager.getInstance().getTags());
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

        pauseChildren();

        this.removeCallbacks(relayoutRunnable);

    }

    private void showSelectedView() {
        // Guards against an index left over from a longer list, for example selectedIndex 3 after
        // the list was cleared to size 0.
        if (recommendViews.size() > selectedIndex) {
            recommendViews.get(selectedIndex).onRetry();
            HomeRecommendTagManager.getInstance().setSelectedIndex(selectedIndex);
        }

        this.postDelayed(relayoutRunnable, 100);

    }

    @Override
    public void showLives(List<LiveModel> lives) {
    }

    @Override
    public void showLoading(boolean show) {
    }

    @Override
    public void showError() {
        // A failed tag load hides the whole slide rather than showing an error state.
        setVisibility(GONE);
    }

    @Override
    public void showTags(List<HomeRecommendTagModel> tags) {
        // An empty result hides the slide and leaves the cached tags untouched. A non-empty one is
        // cached first so that page titles and later retries can read it.
        if (CollectionUtils.isEmpty(tags)) {
            AppLogger.info("HomeRecommendSlideView-refreshTags-tags is empty-" + viewType);
            setVisibility(GONE);
        } else {
            AppLogger.info("HomeRecommendSlideView-refreshTags-tags is save-" + viewType);
            HomeRecommendTagManager.getInstance().setTags(tags);

            addRecommendViews(tags);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the EventBus subscription and this view's presenter are released here; the children
        // are not destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            presenter.release();
        }

        super.onDetachedFromWindow();
    }

    private void addRecommendViews(final List<HomeRecommendTagModel> tags) {
        AppLogger.info("HomeRecommendSlideView-addRecommendView-" + viewType);
        // Old children are dropped without onActivityDestroy; ActiveFlag is the path that destroys
        // them.
        recommendViews.clear();
        if (CollectionUtils.isEmpty(tags)) {
            setVisibility(GONE);
        } else {
            for (int i = 0; i < tags.size(); i++) {
                HomeRecommendTagModel tag = tags.get(i);
                AppLogger.info("HomeRecommendSlideView-addRecommendView-tags name is " + tag.tag_name + "-" + viewType);
                ViewParam viewParam = new ViewParam();
                // The child receives the tag id, not the position; HomeRecommendView uses it as
                // the tag for its live requests.
                viewParam.index = tag.tagid;
                viewParam.title = tag.tag_name;
                viewParam.newStrategy = true;
                // If several tags are marked selected, the last one wins: selected flags [0,1,1]
                // give selectedIndex 2.
                if ("home_head_recommend".equals(viewType) && tag.selected == 1) {
                    selectedIndex = i;
                }

                CyvoZoBaseView view = ViewFactory.createView(getContext(),
                        "home_head_recommend".equals(viewType) ? HomeHeadRecommendView.class : HomeRecommendView
                                .class, viewParam);
                // The view tag records the child's position in the tag list.
                view.setTag(i);
                recommendViews.add(view);
            }
            initPager();
        }

    }

    private void initPager() {

        AppLogger.info("HomeRecommendSlideView-initRecommendView-" + viewType);
        // Before onViewHidden has run, the views are missing, so the children are built but never
        // bound.
        if (viewPager == null || tabs == null) {
            AppLogger.info("HomeRecommendSlideView-initRecommendView-view is null-" + viewType);
            return;
        }

        // The adapter is created once; later rebuilds only notify it, and getItemPosition drops
        // children that are no longer in the list.
        if (pagerAdapter == null) {
            pagerAdapter = new PagerAdapter() {

                @Override
                public int getCount() {
                    return recommendViews == null ? 0 : recommendViews.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The adapter adds the prebuilt child itself, so a child must have no parent
                    // when this runs; destroyItem detaches it again.
                    container.addView(recommendViews.get(position));
                    return recommendViews.get(position);
                }

                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    super.setPrimaryItem(container, position, object);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    // Children still in the list keep their position. Removed ones return
                    // POSITION_NONE so the pager destroys their pages after notifyDataSetChanged.
                    int index = recommendViews.indexOf(object);
                    return index >= 0 ? index : POSITION_NONE;
                }

                @Override
                public CharSequence getPageTitle(int position) {

                    // Titles come from the tag manager by position, so its cached tags must match
                    // the order of recommendViews.
                    return HomeRecommendTagManager.getInstance().getTagName(position);
                }

            };
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        tabs.setSidePadding(10);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        // The head type opens on the selected tag, and other types open on the page stored by the
        // more button.
        viewPager.setCurrentItem(
                "home_head_recommend".equals(viewType) ?
                        selectedIndex : HomeRecommendTagManager.getInstance().getPage());
        showSelectedView();

        // The tab strip is scrolled to the same tab once it is laid out, because its scroll
        // position is only known after layout.
        if ("home_two_recommend".equals(viewType)) {
            tabs.scrollToTabWhenLaidOut(HomeRecommendTagManager.getInstance().getPage());
        } else {
            tabs.scrollToTabWhenLaidOut(selectedIndex);
        }
        AppLogger.info("HomeRecommendSlideView-initRecommendView-end-" + viewType);
    }

    public void onEventMainThread(EnabledFlag flag) {
        if (moreImageView == null)
            return;
        // The guard covers events that arrive before onViewHidden has found the button.
        moreImageView.setVisibility(flag.enabled ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(ActiveFlag flag) {
        // Going inactive pauses and then destroys each child, empties the list and notifies the
        // adapter so the pages are removed. It also clears the cached tags so the next onRetry
        // must load them again.
        setVisibility(flag.active ? VISIBLE : GONE);
        if (flag.active) {
            return;
        }
        if (recommendViews != null) {
            pauseChildren();
            releaseChildren();
            recommendViews.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        HomeRecommendTagManager.getInstance().clearTags();
    }

    /**
     * Only head pages schedule a reload. Other page types are ignored.
     */
    public void scheduleReload() {
        // The size check also covers an empty list after an ActiveFlag teardown.
        if (recommendViews.size() > selectedIndex && recommendViews.get(selectedIndex) instanceof
                HomeHeadRecommendView) {
            ((HomeHeadRecommendView) recommendViews.get(selectedIndex)).scheduleReload();
        }
    }

}
