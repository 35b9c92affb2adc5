/*
 * Shows a paged feed in a grid, with a title bar whose back button finishes the activity, a
 * load-more footer and a bottom spacer footer. Every load goes through feedPresenter.loadPage with
 * a type argument: 0 from onRetry, 1 from hideLoading and 2 from loadMore. The presenter answers
 * through showPage, whose isLoadMore flag picks append or replace, or through showError.
 * scrollManager asks for more pages near the end of the list, and isLoadingMore stops a second
 * request while one is pending.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.widget.IkTitleBar;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.HomeRecentPresenter;
import com.quavatro.cyvozo.business.main.home.feed.contract.FeedPageView;
import com.quavatro.cyvozo.business.main.home.feed.contract.Refreshable;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeContentAdapter;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.util.ArrayList;

/**
 * Grid feed page loaded through HomeRecentPresenter. Views and the presenter exist only after
 * onViewHidden has run.
 */
public class HomeRecentView extends BaseTabView implements Refreshable, FeedPageView {
    private FlingSpeedRecycleView recyclerView;

    private HomeRecentPresenter feedPresenter;
    private HomeContentAdapter contentAdapter;
    private HomeContentLoadMoreView loadMoreView;
    private SafeGridLayoutManager layoutManager;
    /**
     * Set in loadMore and cleared in appendList. While it is true, shouldLoadMore refuses.
     */
    private boolean isLoadingMore = false;
    private boolean isFirstResume = true;

    public HomeRecentView(Context context) {
        super(context);
    }

    public HomeRecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        setContentView(R.layout.layout_home_recent);
        initPresenter();
        initViews();
    }

    private void initViews() {
        setRefreshable(this);
        createLoadingView(this);
        IkTitleBar titleBar = findViewById(com.wellara.chorus.R.id.title_bar);
        titleBar.setNavListener(v -> finishActivity(v));
        recyclerView = findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        // The manager has one span, and each position's span comes from the adapter through
        // getSpanSizeForPosition, which returns 1 while the adapter is still null.
        layoutManager = new SafeGridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanSizeForPosition(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The context must be an Activity for the adapter, and an CyvoZoBaseActivity for
        // finishActivity.
        contentAdapter = new HomeContentAdapter((Activity) getContext());
        recyclerView.setAdapter(contentAdapter);
        loadMoreView = new HomeContentLoadMoreView(getContext(), "home");
        // The load-more footer goes first, then a blank footer as tall as
        // R.dimen.inke_home_bottom_height, so the list ends with that spacer.
        contentAdapter.addFooterView(loadMoreView);
        View bottonView = new View(getContext());
        bottonView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.inke_home_bottom_height)));
        contentAdapter.addFooterView(bottonView);
        recyclerView.addOnScrollListener(scrollManager);
    }

    private void finishActivity(View v) {
        ((CyvoZoBaseActivity) getContext()).finish();
    }

    private void initPresenter() {
        feedPresenter = new HomeRecentPresenter(this);
    }

    private int getSpanSizeForPosition(int position) {
        if (contentAdapter == null) {
            return 1;
        }
        return contentAdapter.getSpanSize(position);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        refreshData(0);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        scrollToTopAndRefresh();
    }

    private void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            // The list returns to the top before the type-1 reload is requested.
            recyclerView.scrollToPosition(0);
            refreshData(1);
        }
    }

    private void refreshData(int type) {
        AppLogger.info("onRefreshData-----" + type);
        feedPresenter.loadPage(type);
    }

    private void loadMore() {
        isLoadingMore = true;
        feedPresenter.loadPage(2);
    }

    private void showLoading() {
        loadingView.showLoading();
    }

    public void showEmptyResult() {
        loadMoreView.showEmptyResult();
    }

    public void hideLoadingView() {
        loadingView.hide();
    }

    @Override
    public void showPage(ArrayList<ListItem> list, boolean isLoadMore) {
        if (isLoadMore) {
            appendList(list);
        } else {
            refreshList(list);
        }
    }

    @Override
    public void showError() {
        showLoading();
        resetState();
        showEmptyResult();
    }

    private void refreshList(ArrayList<ListItem> list) {
        showLoading();
        // An empty first page clears the adapter, hides the footer content and shows the empty
        // result in the footer.
        if (CollectionUtils.isEmpty(list)) {
            loadMoreView.hideAll();
            contentAdapter.clearAll();
            showEmptyResult();
        } else {
            hideLoadingView();
            // Clearing before adding makes this a replace, not an append.
            contentAdapter.clearAll();
            handleNullList(list);
            contentAdapter.addItems(list);
            showNoDataTip();
            contentAdapter.notifyDataSetChanged();
        }
        recyclerView.scrollToPosition(0);
    }

    private void handleNullList(ArrayList<ListItem> list) {
        if (list == null) {
            ArrayList<ListItem> listItems = new ArrayList<ListItem>();
            contentAdapter.setItems(listItems);
        }
    }

    private void appendList(ArrayList<ListItem> list) {
        // Cleared even when the page is empty, so a later scroll can ask again. The no-data tip is
        // shown after every append.
        isLoadingMore = false;
        if (!CollectionUtils.isEmpty(list)) {
            contentAdapter.addItems(list);
        }
        showNoDataTip();
    }

    private void showNoDataTip() {
        loadMoreView.showTip(ResourceUtils.getString(R.string.recycle_bottom_no_data_tip));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetState();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        AppLogger.info("HomeRecentView  onresume--->isFirst=" + isFirstResume);
        // The first resume skips this. Later resumes scroll to the top and reload.
        if (!isFirstResume) {
            hideLoading();
        }
        isFirstResume = false;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        isFirstResume = true;
        if (feedPresenter != null) {
            feedPresenter.release();
            // Dropped after release. refreshData and loadMore use it without a null check, so they
            // must not run after this.
            feedPresenter = null;
        }
    }

    @Override
    public void refresh() {
        if (recyclerView != null) {
            // Only scrolls smoothly to the top. It does not request data.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {
        @Override
        public void onScrollStart() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public boolean shouldLoadMore() {
            if (isLoadingMore) {
                return false;
            }
            if (contentAdapter.getOriginalItemCount() <= 0) {
                return false;
            }
            if (loadMoreView.isFinishShown()) {
                return false;
            }
            // lastVisiblePosition comes from RecyclerViewScrollManager. With 20 items, position 18
            // triggers a load (18 >= 18) and position 17 does not.
            if (lastVisiblePosition > 0 && lastVisiblePosition >= contentAdapter.getOriginalItemCount() - 2) {
                return true;
            }
            return false;
        }

        @Override
        public void onLoadMore() {
            loadMore();
        }

        @Override
        public boolean shouldAutoLoad() {
            // Auto-loading is off, so pages after the first load only through shouldLoadMore and
            // onLoadMore.
            return false;
        }

        @Override
        public void autoLoad() {
        }
    };

    public FlingSpeedRecycleView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void resetState() {
    }
}
