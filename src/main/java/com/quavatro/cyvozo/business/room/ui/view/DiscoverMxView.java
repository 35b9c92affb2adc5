/*
 * Shows a paged list of entries with pull-to-refresh and loading on scroll to the end. A refresh
 * asks the presenter for data, and the result comes back through onData. onData copies every
 * non-null entry into pendingQueue and shows the first ten. Each later page of up to ten is taken
 * from that queue when the user scrolls to the last row, with no further presenter call.
 * appendData adds an end-marker entry with isLast set once the queue can no longer supply a full
 * page. The presenter exists only after loadData has run, and until then refreshData does nothing.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.MxManager;
import com.quavatro.cyvozo.business.room.OnRoomActionListener;
import com.quavatro.cyvozo.business.room.RoomTrackHelper;
import com.quavatro.cyvozo.business.room.event.BoolHolder;
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;
import com.quavatro.cyvozo.business.room.presenter.MxDataPresenter;
import com.quavatro.cyvozo.business.room.presenter.service.MxDataCallback;
import com.quavatro.cyvozo.business.room.ui.adapter.DiscoverMxAdapter;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.AppLogger;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiscoverMxView extends CyvoZoBaseView implements MxDataCallback, OnRoomActionListener {
    private InkePullToRefresh refreshLayout;
    private RecyclerView recyclerView = null;
    private DiscoverMxAdapter adapter;
    private SafeLinearLayoutManager layoutManager;
    private View emptyView;
    private MxDataPresenter presenter;
    /**
     * The rows on screen. onData clears them and appendData extends them. They are handed to the
     * adapter once, in setUpList.
     */
    private List<MxDataModel.MxInfo> mxInfos = new ArrayList<>();
    /**
     * True while pendingQueue still holds entries. It is recomputed after each append and when an
     * empty result arrives.
     */
    private boolean hasMore = false;
    /**
     * Blocks a second page load from the same idle scroll. The scroll listener sets it, and
     * appendData clears it.
     */
    private boolean loading = false;
    /**
     * Entries from the last non-empty result that are not yet shown. Only fillPendingQueue refills
     * it, and getPageData drains it.
     */
    ConcurrentLinkedQueue<MxDataModel.MxInfo> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * The last result passed to onData, which may be null.
     */
    private MxDataModel.Data dataResult;
    // 从哪儿触发
    private String sourceFrom = "";

    public DiscoverMxView(Context context) {
        super(context);
    }

    public DiscoverMxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        setContentView(R.layout.layout_discover_mx);
        // setUpList runs only after the layout is set, and it assigns the views that the rest of
        // the class uses.
        setUpList();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // The presenter is reached through loadData, which creates it on first use.
        loadData();
    }

    private void setUpList() {
        ViewParam viewParam = getViewParam();
        if(viewParam != null) {
            // sourceFrom keeps its empty default when there is no ViewParam. It is passed to the
            // adapter and selects the compact empty-view style below.
            sourceFrom = viewParam.soucreFrom;
        }
        refreshLayout = (InkePullToRefresh) findViewById(com.wellara.chorus.R.id.refreshLayout);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                AppLogger.log("InkeRefreshHeaderView", " onRefresh--------- ");
                refreshData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_past);
        recyclerView.setHasFixedSize(true);
        layoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MxRecViewDecoration(DensityUtil.dp2px(getContext(), 5f)));
        adapter = new DiscoverMxAdapter(getContext(), sourceFrom, this);
        adapter.setHasStableIds(true);
        adapter.setItems(mxInfos);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // True only when scrolling has stopped and the last adapter position is visible.
                // For example, with 10 rows, position 9 must be visible.
                boolean arriveEndScroll = (newState == RecyclerView.SCROLL_STATE_IDLE
                        && recyclerView.getAdapter() != null
                        && recyclerView.getLayoutManager() != null
                        && ((SafeLinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1);
                // A page is loaded only when the queue still has entries, no load is running, and
                // the adapter already shows items.
                boolean needLoadNext = arriveEndScroll && hasMore && !loading && adapter != null && !CollectionUtils.isEmpty(adapter.getItems());
                if (needLoadNext) {
                    // loading is set before the call, so a further idle event cannot start another
                    // page.
                    loading = true;
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        emptyView = findViewById(com.wellara.chorus.R.id.ll_empty);
        ImageView imageView = findViewById(R.id.iv_empty);
        emptyView.setVisibility(GONE);
        // For the "mengxin_slide" source, the empty view moves 40dp down and is drawn at half
        // opacity, with its icon scaled to 80%.
        if(!TextUtils.isEmpty(sourceFrom) && "mengxin_slide".equals(sourceFrom)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dp2px(getContext(), 40);
            emptyView.setLayoutParams(layoutParams);

            emptyView.setAlpha(0.5f);
            imageView.setScaleX(0.8f);
            imageView.setScaleY(0.8f);
        }
    }

    private void loadData() {
        // The presenter is created once and then reused by later retries.
        if (presenter == null) {
            presenter = new MxDataPresenter(this);
        }
        refreshData();
    }

    private void refreshData() {
        if(presenter == null) {
            return;
        }
        // When the MxManager switch is off, no request is made. The empty view shows, the list is
        // hidden and any running refresh animation stops.
        if(!MxManager.getInstance().isSwitchOn()) {
            emptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(INVISIBLE);
            if(refreshLayout != null) refreshLayout.finishRefresh();
            return;
        }
        // The presenter's own offset is passed in, and the result arrives in onData.
        presenter.loadData(presenter.offset);
    }

    private void loadNextPage() {
        if (presenter == null) {
            return;
        }
        loading = true;

        // The next page comes only from the queue, with at most ten entries and no request.
        List<MxDataModel.MxInfo> pageData = getPageData();
        appendData(pageData);
    }

    @Override
    public void onData(MxDataModel.Data data) {
        dataResult = data;
        // The queue is refilled only when data has entries. With a null or empty result the old
        // queue stays, so hasMore below counts entries left over from the earlier result.
        fillPendingQueue(); // 填充队列
        if(refreshLayout != null) refreshLayout.finishRefresh();
        if (data == null || CollectionUtils.isEmpty(data.data)) {
            hasMore = hasPendingItems();
            // The empty view and the BoolHolder(true) event appear only if nothing is on screen
            // yet. Otherwise the existing rows stay.
            if (CollectionUtils.isEmpty(mxInfos)) {
                emptyView.setVisibility(VISIBLE);
                recyclerView.setVisibility(INVISIBLE);
                EventBus.getDefault().post(new BoolHolder(true));
                RoomTrackHelper.trackMxEmptyViewShow(ClubManager.getInstance().getLiveModel());
            }
            return;
        }
        EventBus.getDefault().post(new BoolHolder(false));
        emptyView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        // Clearing first makes a refresh replace the rows rather than append to them. The first
        // page then comes from the just-refilled queue.
        mxInfos.clear();

        List<MxDataModel.MxInfo> pageData = getPageData();
        appendData(pageData);
    }

    private void appendData(List<MxDataModel.MxInfo> data) {
        mxInfos.addAll(data);
        // 末尾项
        if (!CollectionUtils.isEmpty(mxInfos) && (CollectionUtils.isEmpty(data) || (data.size()<10 || !hasPendingItems()))) {
            MxDataModel.MxInfo lastItem = new MxDataModel.MxInfo();
            lastItem.isLast = true;
            mxInfos.add(lastItem);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Clearing loading and recomputing hasMore here lets the scroll listener request the next
        // page.
        loading = false;
        hasMore = hasPendingItems();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    private void fillPendingQueue() {
        if(dataResult != null && !CollectionUtils.isEmpty(dataResult.data)) {
            // The old queue is dropped only when a non-empty result replaces it. Null entries are
            // skipped, so pages never contain null.
            pendingQueue.clear();
            for(MxDataModel.MxInfo mxInfo : dataResult.data) {
                if(mxInfo != null) {
                    pendingQueue.offer(mxInfo);
                }
            }
        }
    }

    // 队列中是否还有未处理的数据项
    private boolean hasPendingItems() {
        return pendingQueue != null && !pendingQueue.isEmpty();
    }

    // 每页10个
    private List<MxDataModel.MxInfo> getPageData() {
        List<MxDataModel.MxInfo> pageData = new ArrayList<>();
        if (pendingQueue != null && !pendingQueue.isEmpty()) {
            int i = 0;
            // The loop takes up to ten entries and stops early if the queue runs out, so the last
            // page may be shorter.
            while(i<10 && !pendingQueue.isEmpty()) {
                MxDataModel.MxInfo mxInfo = pendingQueue.poll();
                pageData.add(mxInfo);
                i ++;
            }
        }
        return pageData;
    }

    @Override
    public void onAction() {
        if (recyclerView != null) recyclerView.scrollToPosition(0);
        if (refreshLayout != null) refreshLayout.startRefresh();
        // The list jumps to the top and the refresh header shows before the reload. refreshData
        // does nothing until loadData has created the presenter.
        refreshData();
    }

    public void setInnerOnTouchListener(OnTouchListener onTouchListener) {
        // This has an effect only once setUpList has created the list. Before that the listener is
        // dropped.
        if (recyclerView != null) recyclerView.setOnTouchListener(onTouchListener);
    }
}
