/*
 * Shows one tag's live rooms in a two-column grid with pull-to-refresh and paging. onViewHidden
 * reads the tag id, title and flag from its ViewParam, then builds the list and presenter.
 * onRetry, triggered by a pull, a resume or the parent slide, requests the first page. An idle
 * scroll that reaches the last item requests the next page, excluding ids already collected.
 * showLivesPage replaces or appends models, adds a footer when no pages remain and schedules
 * reportExposure, which tracks fully visible items one second after scrolling settles or content
 * arrives.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomePopularView;
import com.quavatro.cyvozo.business.main.home.feed.HomePopularPresenter;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagManager;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeRecommendViewAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSecondRecommendShow;
import com.quavatro.cyvozo.tracker.Trackers;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendView extends CyvoZoBaseView implements HomePopularView {

    private RecyclerView recyclerView = null;
    private HomeRecommendViewAdapter adapter = null;
    private SafeGridLayoutManager layoutManager;
    /**
     * The adapter receives this same list, so mutating it and calling notifyDataSetChanged is how
     * the grid updates.
     */
    private ArrayList<LiveModel> liveModels = new ArrayList<>();

    private int tagIndex = 0;
    private String tagName = "";
    private int strategy = 0;
    private boolean newStrategy = false;

    private Runnable exposureRunnable = new Runnable() {
        @Override
        public void run() {
            reportExposure();
        }
    };

    private InkePullToRefresh refreshLayout;
    private HomePopularPresenter presenter;

    /**
     * isFirstPage decides whether a response replaces or appends, hasMore comes from the last
     * response, and loadingMore blocks a second next-page request while one is pending.
     */
    private boolean isFirstPage = true;
    private boolean hasMore = false;
    private boolean loadingMore = false;
    /**
     * Ids of loaded lives, sent as the exclusion list with each next-page request and cleared
     * whenever a first page arrives.
     */
    private List<String> liveIds = new ArrayList<>();

    public HomeRecommendView(Context context) {
        super(context);
    }

    public HomeRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onViewHidden() {
        super.onViewHidden();
        setContentView(R.layout.layout_home_recommend);
        ViewParam viewParam = getViewParam();
        if (null != viewParam) {
            tagIndex = viewParam.index;
            tagName = viewParam.title;
            newStrategy = viewParam.newStrategy;
        }
        initListViews();
        initPresenter();
    }

    private void initListViews() {
        FrameLayout fl_content = (FrameLayout) findViewById(com.wellara.chorus.R.id.fl_content);
        refreshLayout = (InkePullToRefresh) findViewById(com.wellara.chorus.R.id.refreshLayout);
        createLoadingView(fl_content);
        // The loading state stays visible until the first response reaches showLivesPage.
        loadingView.showLoading();
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                AppLogger.info("InkeRefreshHeaderView", " onRefresh--------- ");
                onRetry();
            }
        });

        recyclerView = (RecyclerView) findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new SafeGridLayoutManager(getContext(), 2);
        // The adapter's content type is used directly as the span size, so it must be 1 or 2 for
        // this two-column grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSizeAt(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HomeRecViewDecoration(DensityUtil.dpToPx(getContext(), 15.0F)));

        adapter = new HomeRecommendViewAdapter(getContext(), "", "");
        adapter.setItems(liveModels);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scrolling cancels any pending report, and idle reschedules it for 1000 ms, so a
                // report only covers items that stayed in view for a second.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    removeCallbacks(exposureRunnable);
                } else {
                    postDelayed(exposureRunnable, 1000);
                    // Load the next page once the last item is visible
                    boolean isSlidingToLast = false;
                    if (recyclerView.getAdapter() != null && recyclerView.getLayoutManager() != null) {
                        // Paging triggers only when the very last adapter item is visible, for
                        // example position 19 of 20 items.
                        isSlidingToLast = ((GridLayoutManager) recyclerView.getLayoutManager())
                                .findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;
                    }
                    if (isSlidingToLast && hasMore && !loadingMore && null != adapter && !CollectionUtils.isEmpty(adapter
                                    .getItems())) {
                        // loadingMore is set before the request so that a second idle event cannot
                        // start a duplicate load.
                        loadingMore = true;
                        loadMore();
                    }
                }
            }
        });

    }

    private void initPresenter() {

        presenter = new HomePopularPresenter(this);

    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Before onViewHidden there is no presenter, so a pull or resume does nothing.
        if (null == presenter)
            return;
        removeCallbacks(exposureRunnable);
        isFirstPage = true;
        // loadingMore is reset so that paging works again after the refreshed first page arrives.
        loadingMore = false;
        presenter.loadExcludedLives(tagIndex, null);
    }

    private void loadMore() {
        // Marks the response as an appended page and sends the collected ids so the server can
        // skip lives already shown.
        isFirstPage = false;
        presenter.loadExcludedLives(tagIndex, liveIds.toArray(new String[]{}));
    }

    @Override
    public void showLives(List<LiveModel> lives) {
        showLivesPage(lives, false);
    }

    @Override
    public void showError() {

    }

    @Override
    public void showLivesPage(List<LiveModel> lives, boolean hasMore) {
        if (null != refreshLayout) {
            refreshLayout.finishRefresh();
        }
        loadingView.hide();
        loadingMore = false;
        this.hasMore = hasMore;
        // A first page replaces both the models and the exclusion ids.
        if (isFirstPage) {
            liveModels.clear();
            liveIds.clear();
        }

        // An empty first page shows the no-content state instead of the list.
        if (isFirstPage && CollectionUtils.isEmpty(lives)) {
            loadingView.showNoContent(R.drawable.global_no_data_empty, ContextUtils.getString(R.string.recommend_empty_tip));
            if (null != adapter) {
                adapter.clearItems();
            }
        } else {

            liveModels.addAll(lives);


            // With no more pages, an odd count gets a blank model so the footer starts a new row:
            // 7 lives become 7 plus a blank plus the footer, 9 models in total.
            if (!hasMore) {
                LiveModel footer = new LiveModel(); // footer placeholder
                footer.extend_type = HomeRecommendViewAdapter.FOOTER_EXTEND_TYPE;
                if (liveModels.size() % 2 == 1) {
                    liveModels.add(new LiveModel());
                }
                liveModels.add(footer);
            }

            adapter.notifyDataSetChanged();

            setVisibility(VISIBLE);
            postDelayed(exposureRunnable, 1000);

            // Only the newly arrived page is added to the exclusion ids.
            collectLiveIds(lives);
        }
    }

    @Override
    public void setStrategy(int strategic) {
        // The value is kept for the token field of exposure reports and also passed to the tag
        // manager.
        strategy = strategic;
        HomeRecommendTagManager.getInstance().setNewCount(strategic);
    }

    private int spanSizeAt(int position) {
        if (adapter == null)
            return 1;
        return adapter.getContentType(position);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (null != refreshLayout) {
            // Resuming shows the refresh animation and reloads the first page.
            refreshLayout.startRefresh();
        }
        onRetry();
    }

    @Override
    public void onActivityPause() {

        // The pending exposure report is dropped so no tracking is sent while paused.
        removeCallbacks(exposureRunnable);
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        removeCallbacks(exposureRunnable);
        // Releasing the presenter stops further responses from reaching this view.
        if (null != presenter) {
            presenter.release();
        }
        super.onActivityDestroy();
    }

    private void reportExposure() {
        if (recyclerView == null || layoutManager == null || CollectionUtils.isEmpty(liveModels)) {
            AppLogger.info("\u63a8\u8350\u6570\u636e\u4e3a\u7a7a\uff0c\u4e0d\u505a\u57cb\u70b9\u4e0a\u62a5");
            return;
        }
        int firstPosition = layoutManager.findFirstFullyVisiblePosition();
        int lastPosition = layoutManager.findLastFullyVisiblePosition();

        // A negative position means no item is fully visible, so nothing is reported.
        if (firstPosition < 0 || lastPosition < 0) {
            AppLogger.error("[\u63a8\u8350\u66dd\u5149] firstPosition:%d lastPosition:%d", firstPosition, lastPosition);
            return;
        }

        // One step is trimmed when the last position is the footer or lies past the list: with a
        // footer at 8, the report ends at 7. A blank padding model has no creator and is skipped
        // in the loop.
        if (lastPosition < liveModels.size()) {
            if (TextUtils.equals(liveModels.get(lastPosition).extend_type,
                    HomeRecommendViewAdapter.FOOTER_EXTEND_TYPE)) {
                lastPosition--;
            }
        } else {
            lastPosition--;
        }

        AppLogger.error("[\u63a8\u8350\u66dd\u5149] \u4ece\uff1a%d \u5230 %d", firstPosition, lastPosition);

        TrackSecondRecommendShow trackSecondRecommendShow = new TrackSecondRecommendShow();
        trackSecondRecommendShow.infos = new ArrayList<>();
        for (int i = firstPosition; i <= lastPosition; i += 1) {
            TrackSecondRecommendShow.LiveInfo liveInfo = new TrackSecondRecommendShow.LiveInfo();

            if (i < 0 || i >= liveModels.size())
                continue;
            LiveModel live = liveModels.get(i);
            if (live == null || live.creator == null)
                continue;

            liveInfo.live_id = live.id;
            liveInfo.live_uid = String.valueOf(live.creator.id);
            // Positions are reported starting at 1, and the token carries the strategy passed to
            // setStrategy.
            liveInfo.pos = i + 1;
            liveInfo.room_title = live.room_title;
            liveInfo.tagid = String.valueOf(tagIndex);
            liveInfo.tag_name = tagName;
            liveInfo.token = String.valueOf(strategy);
            trackSecondRecommendShow.infos.add(liveInfo);
        }

        // Tracking is sent only if at least one visible item had a creator.
        if (!trackSecondRecommendShow.infos.isEmpty()) {
            Trackers.getInstance().sendTrackData(trackSecondRecommendShow);
        }
    }

    private void collectLiveIds(List<LiveModel> liveModels) {
        if (CollectionUtils.isEmpty(liveModels)) {
            return;
        }
        if (null == liveIds) {
            return;
        }

        for (LiveModel live : liveModels) {

            // Lives without a creator are not added, so they are never in the exclusion list.
            if (live == null || live.creator == null)
                continue;

            liveIds.add(live.id);
        }
    }


}
