/*
 * Shows a single-column, scrolling feed of list items that HomeFeedPresenter fills through
 * showPage, showItem, showError and hideLoading. onViewHidden must run first: it inflates the
 * layout, reads index, title and shift from the ViewParam, and builds the RecyclerView, adapter
 * and footers before it creates the presenter. Near the bottom, the scroll listener asks for the
 * next page with loadPage(2), and reloadRequested blocks further requests until appendList clears
 * it. Full loads come from loadData(0) on retry and loadData(1) on resume. EventBus registration
 * follows attach and detach, resumeFeed and onActivityPause, and EmptyMarker events restart the
 * presenter's timer loop only while the view is registered.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.HomeFeedPresenter;
import com.quavatro.cyvozo.business.main.home.feed.contract.Refreshable;
import com.quavatro.cyvozo.business.main.home.model.HomeHolderQueue;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeContentAdapter;
import com.quavatro.cyvozo.business.main.home.ui.state.EmptyMarker;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.AppLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeFeedView extends CyvoZoBaseView implements com.quavatro.cyvozo.business.main.home.feed.contract.HomeFeedView, Refreshable {

    private FlingSpeedRecycleView recyclerView;

    private SafeGridLayoutManager layoutManager;

    private HomeContentAdapter adapter;

    private HomeFeedPresenter presenter;

    /**
     * Position from the ViewParam. A nonzero index without shift hides the loading indicator
     * during setup.
     */
    private int index;

    private String title = "";

    private boolean shift;

    private HomeContentLoadMoreView loadMoreView;

    /**
     * True while the list scrolls or a scroll has started. isAttached requires it to be false.
     */
    private boolean loading;

    /**
     * Set when a next page is requested and cleared only in appendList, so shouldLoadMore returns
     * false in between and no second page request goes out for the same reply.
     */
    private boolean reloadRequested;

    /**
     * Every assignment shown sets it to false. While it is true, getDataOffset counts one extra
     * slot and hasContent subtracts one.
     */
    boolean refreshing;

    /**
     * Scroll callbacks that drive paging. lastVisiblePosition and firstVisiblePosition are
     * inherited from RecyclerViewScrollManager.
     */
    private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Both dragging and settling count as loading; only the idle state clears it.
            loading = newState != RecyclerView.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScrollStart() {
            loading = true;
        }

        @Override
        public boolean shouldLoadMore() {
            if (reloadRequested) {
                return false;
            }
            // An empty list never pages, so the footers alone cannot start a request.
            if (adapter.getOriginalItemCount() <= 0) {
                return false;
            }
            if (loadMoreView.isFinishShown()) {
                return false;
            }

            // Fires within the last two data items. With 20 items, any lastVisiblePosition of 18
            // or more qualifies. Position 0 never qualifies.
            if (lastVisiblePosition > 0 && lastVisiblePosition >= (adapter.getOriginalItemCount() - 2)) {
                if (null == presenter) {
                    return false;
                }
                // A next page is requested only while presenter.hasMorePages() returns true.
                if (!presenter.hasMorePages()) {
                    return false;
                }

                return true;
            }

            return false;
        }

        @Override
        public void onLoadMore() {
            requestNextPage();
        }

        @Override
        public boolean shouldAutoLoad() {
            // Auto-loading is turned off, and autoLoad is left empty.
            return false;
        }

        @Override
        public void autoLoad() {

        }
    };

    public HomeFeedView(Context context) {
        super(context);
    }

    public HomeFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before any presenter callback, because the adapter, loadMoreView and presenter stay
     * null until it completes.
     */
    @Override
    public void onViewHidden() {
        super.onViewHidden();

        setContentView(R.layout.layout_home_feed);

        ViewParam params = getViewParam();

        if (params != null) {
            index = params.index;
            title = params.title;
            shift = params.shift;
        }

        initFeedView();
        initPresenter();
    }

    private void initFeedView() {
        createLoadingView(this);

        // Only index 0, or a view with shift set, keeps its loading indicator visible at setup.
        if (index != 0 && !shift) {
            pauseLoader();
        }

        recyclerView = (FlingSpeedRecycleView) findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        // Puts 8 dp above every item except the first.
        recyclerView.addItemDecoration(
                new HomeFeedViewDecoration(DensityUtil.dpToPx(getContext(), 8.0F)));

        layoutManager =
                new SafeGridLayoutManager(getContext(), 1);
        // The span size is the adapter's getSpanSize value. With one span, GridLayoutManager
        // throws for any value above 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getAdapterSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The hosting Context must be an Activity, or this cast throws ClassCastException.
        adapter = new HomeContentAdapter((Activity) getContext());
        recyclerView.setAdapter(adapter);

        // Two footers, in order: the load-more status view, then a blank spacer as tall as
        // R.dimen.inke_home_bottom_height.
        loadMoreView = new HomeContentLoadMoreView(getContext(), "home");
        adapter.addFooterView(loadMoreView);
        View emptyView = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.inke_home_bottom_height));
        emptyView.setLayoutParams(params);
        adapter.addFooterView(emptyView);

        // Added last because shouldLoadMore dereferences the adapter and loadMoreView, which must
        // already exist.
        recyclerView.addOnScrollListener(scrollManager);
    }

    private void initPresenter() {
        presenter = new HomeFeedPresenter(this);
    }

    private int getAdapterSpanSize(int position) {
        if (adapter == null) {
            return 1;
        }

        return adapter.getSpanSize(position);
    }

    private void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            loadData(1);
        }
    }

    /**
     * type 0 comes from retry and 1 from resume. Next pages go through requestNextPage with type 2
     * and bypass this method. The timer loop is stopped before each load.
     */
    private void loadData(int type) {
        AppLogger.info("onRefreshData-----" + type);

        refreshing = false;
        if (presenter != null) {
            presenter.stopTimerLoop();
            presenter.loadPage(type);
        }
    }

    private void requestNextPage() {
        // presenter is not null-checked here. This runs only from onLoadMore, after shouldLoadMore
        // has confirmed the presenter exists.
        reloadRequested = true;
        presenter.loadPage(2);
    }

    @Override
    public void onRetry() {
        super.onRetry();

        loadData(0);
    }

    /**
     * Registers with EventBus if needed, then jumps to the top and reloads with type 1.
     */
    public void resumeFeed() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        refreshing = false;
        scrollToTopAndRefresh();
    }

    @Override
    public void showPage(ArrayList<ListItem> dataList, boolean append) {
        // append adds the items below the existing ones; otherwise the whole list is replaced.
        if (append) {
            appendList(dataList);
        } else {
            refreshList(dataList);
        }
    }

    @Override
    public void showItem(ListItem item) {
        // Inserts one item at the data offset, the first data slot after the headers, then scrolls
        // to the top.
        if (adapter == null || presenter == null) {
            return;
        }

        if (null == item) {
            return;
        }

        hideLoadingView();

        // When not refreshing, makes sure the adapter holds a list before the insert.
        if (!refreshing) {
            @SuppressWarnings("unchecked") ArrayList<ListItem> items =
                    (ArrayList<ListItem>) adapter.getItems();
            fillEmptyList(items);
        }

        int offset = getDataOffset();
        adapter.insertItem(item, offset);
        updateLoadMoreState();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void showError() {
        // Falls back to the queued holder items only when a scroll start is pending and isAttached
        // is false.
        if (scrollManager != null
                && scrollManager.isScrollStartPending() && !isAttached()) {
            appendCachedFeed();
        }
    }

    private void appendCachedFeed() {
        ArrayList<ListItem> holderItems = HomeHolderQueue.getInstance().drainHolders();
        if (CollectionUtils.isEmpty(holderItems)) {
            return;
        }

        hideLoadingView();

        if (!refreshing) {
            @SuppressWarnings("unchecked") ArrayList<ListItem> items =
                    (ArrayList<ListItem>) adapter.getItems();
            fillEmptyList(items);
        }

        int offset = getDataOffset();
        adapter.getItems().addAll(offset, holderItems);
        // Notifies only the inserted block. An offset of 1 with 4 holders reports positions 1 to
        // 4.
        adapter.notifyItemRangeInserted(offset, holderItems.size());

        updateLoadMoreState();
    }

    @Override
    public void hideLoading() {
        // Ends by showing the empty-result footer whatever the list holds.
        stopLoading();
        showEmpty();
        showLoadMoreEnd();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public boolean isAttached() {
        // True only when a scroll start is pending, nothing is scrolling, and the list is empty,
        // cannot scroll further up, or shows a type-2 item at position 0.
        return recyclerView != null && scrollManager.isScrollStartPending() && !loading
                && (adapter.getOriginalItemCount() == 0 || !recyclerView.canScrollVertically(-1)
                || isFirstItemBanner());
    }

    @Override
    public void refresh() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Data items start after the headers, plus one slot when isLoading is true and one more when
     * refreshing. For example, 1 header with both flags set gives offset 3.
     */
    public int getDataOffset() {
        int offset = presenter.isLoading() ? adapter.getHeaderCount2() + 1
                : adapter.getHeaderCount2();
        if (refreshing) {
            offset++;
        }

        return offset;
    }

    /**
     * Returns true only when the first visible position is 0 and the item there has type 2. An
     * empty list or a null item gives false.
     */
    private boolean isFirstItemBanner() {
        @SuppressWarnings("unchecked")
        ArrayList<ListItem> items = (ArrayList<ListItem>) adapter.getItems();

        int pos = scrollManager.firstVisiblePosition;
        if (pos != 0) {
            return false;
        }

        if (CollectionUtils.isEmpty(items)) {
            return false;
        }

        if (pos >= items.size()) {
            return false;
        }

        ListItem item = items.get(pos);
        if (null == item) {
            return false;
        }

        if (item.getType() == 2) {
            return true;
        }

        return false;
    }

    /**
     * Calls loadingView.hideLoading, like stopLoading. hideLoadingView calls hide instead.
     */
    public void pauseLoader() {
        loadingView.hideLoading();
    }

    private void stopLoading() {
        loadingView.hideLoading();
    }

    public void showLoadMoreEnd() {
        loadMoreView.showEmptyResult();
    }

    public void hideLoadingView() {
        loadingView.hide();
    }

    private void refreshList(ArrayList<ListItem> itemList) {
        stopLoading();
        // An empty page clears the list and the footer, then shows the empty-result footer.
        if (CollectionUtils.isEmpty(itemList)) {
            loadMoreView.hideAll();
            adapter.clearAll();
            showLoadMoreEnd();
        } else {
            hideLoadingView();
            adapter.clearAll();
            fillEmptyList(itemList);
            adapter.addItems(itemList);
            // A first page under 20 items is treated as the last one without asking the presenter.
            // For example, 12 items show no-more-data.
            if (itemList.size() < 20) {
                loadMoreView.showNoMoreData();
            } else {
                updateLoadMoreState();
            }
            adapter.notifyDataSetChanged();
        }

        recyclerView.scrollToPosition(0);
    }

    /**
     * Installs a new list in the adapter only when given null. A non-null list, even an empty one,
     * is left alone.
     */
    private void fillEmptyList(ArrayList<ListItem> itemList) {
        if (itemList == null) {
            itemList = new ArrayList<>();
            adapter.setItems(itemList);
        }
    }

    private void appendList(ArrayList<ListItem> itemList) {
        // Cleared for every next-page reply, including an empty one, which lets shouldLoadMore
        // fire again.
        reloadRequested = false;

        if (!CollectionUtils.isEmpty(itemList)) {
            adapter.addItems(itemList);

            updateLoadMoreState();
        } else {
            loadMoreView.showNoMoreData();
        }
    }

    /**
     * Picks one of three footers: load-more while the presenter has pages, the no-data tip when
     * real content remains, and no-result otherwise.
     */
    private void updateLoadMoreState() {
        if (presenter.hasMorePages()) {
            loadMoreView.showLoadMore();
        } else {
            if (hasContent()) {
                loadMoreView.showTip(ContextUtils.getString(R.string.recycle_bottom_no_data_tip));
            } else {
                loadMoreView.showNoResult();
            }
        }
    }

    /**
     * Discounts the same extra slots as getDataOffset. For example, 3 items with isLoading and
     * refreshing both true leaves 1, which counts as content; 2 items leaves 0, which does not.
     */
    private boolean hasContent() {
        int itemCount = adapter.getOriginalItemCount();
        if (presenter.isLoading()) {
            itemCount--;
        }
        if (refreshing) {
            itemCount--;
        }

        return itemCount > 0;
    }

    /**
     * EventBus main-thread handler. It restarts the presenter's timer loop only when it is not
     * running.
     */
    public void onEventMainThread(EmptyMarker e) {
        if (!presenter.isTimerLoopRunning()) {
            presenter.startTimerLoop();
        }
    }

    /**
     * Resets the presenter and unregisters. resumeFeed or a later attach registers again.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();

        if (presenter != null) {
            presenter.reset();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (presenter != null) {
            // Setting it to null afterwards makes the null checks in loadData, showItem and the
            // scroll listener skip their work.
            presenter.release();
            presenter = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the base detach runs.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }
}
