/*
 * Shows broadcast entries from a GiftBroadcastPresenter in a one-column RecyclerView inside a
 * pull-to-refresh layout, with a footer view that reports the list's status. Pull-to-refresh and
 * refresh() both jump to row 0 and start the presenter. The presenter answers through showItems
 * for a whole list, showItem for one new entry placed at the top, or showError. A scroll listener
 * records whether the list is moving, and each time it goes idle it asks isAttached() whether to
 * call presenter.refresh() or presenter.stop().
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.GiftBroadcastPresenter;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBroadcastContract;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeContentAdapter;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.logger.AppLogger;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * A single-column list of broadcast items fed by GiftBroadcastPresenter. The presenter is
 * refreshed only when the list comes to rest at its top, and stopped when it rests anywhere else.
 */
public class HomeSecondBroadCastView extends FrameLayout implements HomeBroadcastContract.HomeBroadcastView {

    private InkePullToRefresh pullRefresh;
    private FlingSpeedRecycleView recyclerView;
    private SafeGridLayoutManager layoutManager;
    private HomeContentAdapter adapter;
    /**
     * Assigned in the constructor only after initViews has returned, so a callback that reaches
     * scrollToTop during setup finds it null and skips start().
     */
    private GiftBroadcastPresenter presenter;
    private HomeContentLoadMoreView loadMoreView;
    private boolean loadEnabled = true;

    public HomeSecondBroadCastView(Context context) {
        super(context);
        // The inflated layout must supply pull_refresh and recyclerView, because initViews looks
        // both up next and dereferences them at once.
        inflate(context, R.layout.layout_home_second_braodcast, this);
        initViews();
        presenter = new GiftBroadcastPresenter(this);
    }

    private void initViews() {
        pullRefresh = findViewById(R.id.pull_refresh);
        pullRefresh.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                scrollToTop();
            }
        });

        recyclerView = findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        // Puts 13dp of spacing, converted to pixels for this screen's density, between rows.
        recyclerView.addItemDecoration(new BroadcastViewDecoration(DensityUtil.dip2px(getContext(), 13f)));
        // A span count of 1 makes the grid a single column.
        layoutManager = new SafeGridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        adapter = new HomeContentAdapter((Activity) getContext());

        recyclerView.setAdapter(adapter);
        // The footer is added once; updateLoadMore and showEmptyLoadMore only change what it
        // displays.
        loadMoreView = new HomeContentLoadMoreView(getContext(), "");
        adapter.addFooterView(loadMoreView);
        // scrollManager is declared further down but is a field initializer, which Java runs
        // before the constructor body, so it is already non-null here.
        recyclerView.addOnScrollListener(scrollManager);
    }

    public void refresh() {
        scrollToTop();
    }


    @Override
    public boolean isAttached() {
        // True only when the list rests at its top: scrollManager.isScrollStartPending() holds, no
        // scroll is running, and either the adapter has no original items, the list cannot scroll
        // further up, or row 0 is visible and holds an item of type 5.
        return recyclerView != null && scrollManager.isScrollStartPending() && !scrolling && (adapter.getOriginalItemCount() == 0 || !recyclerView.canScrollVertically(-1) || hasTopBanner());
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            // Jumps to the first row without animation, then starts the presenter so fresh data
            // arrives with the list already at its top.
            recyclerView.scrollToPosition(0);
            if (presenter != null)
                presenter.start();
        }
    }

    @Override
    public void showItems(ArrayList<ListItem> items) {
        // Stops the pull indicator before the list is rebuilt, so it does not keep spinning while
        // items are swapped.
        pullRefresh.finishRefresh();
        updateList(items);
    }

    private void updateList(ArrayList<ListItem> items) {
        // Both branches clear the adapter first, so entries from an earlier list never stay
        // behind. A null or empty input leaves only the empty message in the footer.
        if (CollectionUtils.isEmpty(items)) {
            adapter.clearAll();
            showEmptyLoadMore();
        } else {
            adapter.clearAll();
            ensureList(items);
            adapter.addItems(items);
            // Sets the footer from the count: 40 items hides it, and exactly 100 shows the limit
            // tip.
            updateLoadMore(items.size());
            adapter.notifyDataSetChanged();
        }
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void showItem(ListItem item) {
        if (adapter == null) {
            return;
        }

        // The cast assumes the adapter keeps its items in an ArrayList.
        ArrayList<ListItem> originList = (ArrayList<ListItem>) adapter.getItems();
        ensureList(originList);
        // Read again because ensureList may have installed a new list; its parameter reassignment
        // does not reach this local variable.
        originList = (ArrayList<ListItem>) adapter.getItems();
        // Inserting after the header rows makes the new item the first content row.
        adapter.insertItem(item, adapter.getHeaderCount2());
        updateLoadMore(adapter.getItems().size());

        recyclerView.scrollToPosition(0);
        // With 101 entries in originList, this calls removeItem(100) to drop one entry from the
        // end.
        if (originList.size() > 100) {
            adapter.removeItem(originList.size() - 1);
        }
    }

    /**
     * Installs an empty list only when the adapter has none. An existing list is left untouched.
     */
    private void ensureList(ArrayList<ListItem> originList) {
        if (originList == null) {
            originList = new ArrayList<>();
            adapter.setItems(originList);
        }

    }

    /**
     * Counts above 100 match no branch, so the footer keeps whatever it showed before.
     */
    private void updateLoadMore(int size) {
        if (size == 0) {
            showEmptyLoadMore();
        } else if (size < 100) {
            loadMoreView.hideAll();
        } else if (size == 100) {
            loadMoreView.showTip(getContext().getString(R.string.broadcast_loadmore_limit, 100));
            loadMoreView.setFinishTextColor(0xFF999999);
        }
    }

    public void showEmptyLoadMore() {
        loadMoreView.showMessage(getContext().getString(R.string.broadcast_loadmore_empty));
        loadMoreView.setFinishTextColor(0xFFFFFFFF);
    }

    /**
     * True only when the first visible position is 0 and that item has type 5. The size check
     * keeps items.get inside the list's bounds.
     */
    private boolean hasTopBanner() {
        ArrayList<ListItem> items = (ArrayList<ListItem>) adapter.getItems();
        if (scrollManager.firstVisiblePosition == 0 && !CollectionUtils.isEmpty(items) && scrollManager.firstVisiblePosition < items.size()) {
            ListItem listItem = items.get(scrollManager.firstVisiblePosition);
            if ((listItem != null && listItem.getItemType() == 5)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showError() {
        // Unlike updateList, this path does not scroll back to the top.
        if (adapter != null) {
            adapter.clearAll();
        }
        pullRefresh.finishRefresh();
        showEmptyLoadMore();
    }

    /**
     * Set to true when a scroll starts and recomputed on every state change; isAttached reads it.
     */
    private boolean scrolling = false;
    private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {

        @Override
        public void onScrollStart() {
            scrolling = true;
        }

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            // The base handler runs first, so any state it updates is current when isAttached
            // reads it below.
            super.onScrollStateChanged(rv, newState);

            // Any state other than IDLE, such as dragging or settling, counts as scrolling.
            scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            if (!scrolling) {
                if (isAttached()) {
                    AppLogger.e("BroadCastView", "isRecycleViewIdleTop");
                    presenter.refresh();
                } else {
                    presenter.stop();
                }
            }
        }

        @Override
        public boolean shouldLoadMore() {
            //取消列表上拉加载更多
            return false;
        }

        @Override
        public void onLoadMore() {
        }

        // Auto-loading is also switched off, and onLoadMore and autoLoad have empty bodies.
        @Override
        public boolean shouldAutoLoad() {
            return false;
        }

        @Override
        public void autoLoad() {

        }
    };

    /**
     * HomeSecondBroadView calls this on activity pause and when the second tab is selected.
     */
    public void stopPresenter() {
        if (presenter != null)
            presenter.stop();
    }

    /**
     * HomeSecondBroadView calls this when the activity is destroyed.
     */
    public void destroyPresenter() {
        if (presenter != null)
            presenter.destroy();
    }
}
