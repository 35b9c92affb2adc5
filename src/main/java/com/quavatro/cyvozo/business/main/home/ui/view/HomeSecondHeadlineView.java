/*
 * Shows headline entries from a HomeHeadlinePresenter in a one-column list with a status footer
 * and a 60dp blank footer, plus an edit button that opens a publish dialog. refresh() scrolls to
 * the top and asks the presenter to load. It runs on pull-to-refresh, when the host selects this
 * tab, and 500ms after the publish dialog closes. The presenter answers through showHeadlines or
 * showEmpty and shows or hides the edit button through setPublishEnable. On detach the presenter
 * is released and any pending delayed refresh is cancelled.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galleza.business.headlines.HeadLinePublishDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.HomeHeadlinePresenter;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeHeadlineContract;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeContentAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;

public class HomeSecondHeadlineView extends FrameLayout implements HomeHeadlineContract.HomeHeadlineView {

    private FlingSpeedRecycleView recyclerView;
    private InkePullToRefresh pullRefresh;
    private SafeGridLayoutManager layoutManager;
    private HomeContentAdapter adapter;
    private HomeHeadlinePresenter presenter;
    private HomeContentLoadMoreView loadMoreView;
    private ImageView editButton;

    public HomeSecondHeadlineView(Context context) {
        super(context);
        // Reuses the broadcast layout, which must also contain announce_edit, pull_refresh and
        // recyclerView for initViews.
        inflate(context, R.layout.layout_home_second_braodcast, this);
        initViews();
        // Assigned after initViews, which is why refresh checks for null before calling load.
        presenter = new HomeHeadlinePresenter(this);
    }

    private void initViews() {
        editButton = findViewById(R.id.announce_edit);
        editButton.setOnClickListener(this::onEditClick);
        pullRefresh = findViewById(R.id.pull_refresh);
        pullRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refresh();
            }
        });

        recyclerView = findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        // Row spacing here is 15dp, while the broadcast list uses 13dp.
        recyclerView.addItemDecoration(new BroadcastViewDecoration(DensityUtil.dip2px(getContext(), 15f)));
        layoutManager = new SafeGridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HomeContentAdapter((Activity) getContext());

        recyclerView.setAdapter(adapter);

        loadMoreView = new HomeContentLoadMoreView(getContext(), "");
        adapter.addFooterView(loadMoreView);
        // A blank 60dp view is added after the status footer, giving the list empty space at its
        // end.
        View view = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 60f));
        view.setLayoutParams(layoutParams);
        adapter.addFooterView(view);
    }

    private void onEditClick(View v) {
        // When the publish dialog closes, dismissListener schedules a refresh so a new headline
        // can appear.
        HeadLinePublishDialog.launcher.show(getContext(), dismissListener);
    }

    /**
     * Kept in a field so the same instance can be passed to removeCallbacks on detach; a new
     * lambda would not match the one that was posted.
     */
    private Runnable refreshRunnable = () ->  {
        refresh();
    };

    public void refresh() {
        Log.i("HomeSecondAnnounceView", "刷新了");
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            if (presenter != null)
                presenter.load();
        }
    }

    @Override
    public void showHeadlines(ArrayList<ListItem> items) {
        pullRefresh.finishRefresh();
        updateList(items);
    }

    private void updateList(ArrayList<ListItem> items) {
        // Both branches clear the adapter first, and an empty or null result leaves only the empty
        // message in the footer.
        if (CollectionUtils.isEmpty(items)) {
            adapter.clearAll();
            showEmptyMessage();
        } else {
            adapter.clearAll();
            adapter.addItems(items);
            // Sets the footer from the count: 150 items hides it, and exactly 200 shows the limit
            // tip.
            updateLoadMore(items.size());
            adapter.notifyDataSetChanged();
        }
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void showEmpty() {
        if (adapter != null) {
            adapter.clearAll();
        }
        pullRefresh.finishRefresh();
        showEmptyMessage();
    }

    @Override
    public void setPublishEnable(boolean enable) {
        if (editButton != null) {
            editButton.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the presenter and drops a pending refreshRunnable, so a dialog dismissed just
        // before detach does not trigger a load later.
        if (presenter != null) {
            presenter.release();
        }
        removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }

    private void updateLoadMore(int size) {
        // Counts above 200 match no branch, so the footer keeps its previous state.
        if (size == 0) {
            showEmptyMessage();
        } else if (size < 200) {
            loadMoreView.hideAll();
        } else if (size == 200) {
            loadMoreView.showTip(getContext().getString(R.string.announce_loadmore_limit, 200));
            loadMoreView.setFinishTextColor(0xFF999999);
        }
    }

    public void showEmptyMessage() {
        loadMoreView.showMessage(getContext().getString(R.string.announce_loadmore_empty));
        loadMoreView.setFinishTextColor(0xFFFFFFFF);
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Schedules only while attached. A dismissal at time t runs refresh at t + 500ms.
            if (isAttachedToWindow()) {
                postDelayed(refreshRunnable, 500);
            }
        }
    };
}
