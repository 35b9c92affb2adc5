/*
 * Shows the rooms returned by FavoriteModelImpl.getMyFavorites for the current user id as a paged,
 * pull-to-refresh list, and opens a room when a row is tapped. onViewHidden builds the layout,
 * adapter, scroll listener and refresh handler. After that, onActivityResume, pull-to-refresh, the
 * empty view and the scroll listener all call into requestFavorites, whose callback passes each
 * page to showFavorites. The fields isLoading, hasMore and page are shared by these paths:
 * isLoading keeps one request in flight, hasMore stops paging after a short page, and page is the
 * last page number requested. Requests and delayed tasks are kept in subscriptions so that
 * onActivityDestroy can cancel them.
 */
package com.quavatro.cyvozo.business.audio.favorite.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.android.hms.agent.common.ThreadUtil;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.refresh.CanDoRefreshChecker;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.favorite.FavoriteModelImpl;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteMyList;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeHeadAndFootBaseAdapter;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMytabCollectionClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.tracker.Trackers;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MyFavoriteListView extends CyvoZoBaseView {

    private View emptyView;
    private View networkErrorView;
    private FavoriteListAdapter adapter;
    /**
     * Holds every request subscription and the delayed refresh-finish task, and is cleared in
     * onActivityDestroy.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * True from the start of a request until its callback runs; requestFavorites, pull-to-refresh
     * and shouldLoadMore all check it so only one page is fetched at a time.
     */
    boolean isLoading = false;

    private GlobalTitleBar titleBar;
    /**
     * Set by showFavorites and true only when the last page had at least 20 rows; reloadFirstPage
     * resets it to true.
     */
    private boolean hasMore = true;
    /**
     * The last page number requested, starting at 1; onLoadMore increments it before each request.
     */
    private int page = 1;

    /**
     * Created lazily by getFooter and then reused, so removeFooterView gets the same instance that
     * was added.
     */
    View footerView;

    /**
     * Rows must be built from LiveModel items; any other item is left unbound.
     */
    private static class FavoriteViewHolder extends BaseRecycleViewHolder {

        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView idView;
        private TextView valueView;
        private ImageView gameModeIcon;
        private View redPacketIcon;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.favorite_avatar);
            nameView = (TextView) itemView.findViewById(R.id.favorite_name);
            idView = (TextView) itemView.findViewById(R.id.favorite_id);
            valueView = (TextView) itemView.findViewById(R.id.favorite_value);
            gameModeIcon = (ImageView) itemView.findViewById(com.wellara.chorus.R.id.iv_game_mode);
            redPacketIcon = findView(com.wellara.chorus.R.id.iv_red_packet);
        }

        /**
         * Inflates without attaching to the parent, because RecyclerView adds the row view itself.
         */
        public static BaseRecycleViewHolder create(LayoutInflater infalter, ViewGroup parent) {

            View view = infalter.inflate(R.layout.layout_favorite_list_item, parent,false);

            return new FavoriteViewHolder(view);
        }

        @Override
        public void bindData(Object data, int position) {
            // A non-LiveModel item returns early, so a recycled row keeps whatever it showed
            // before.
            if (!(data instanceof LiveModel)) return;

            final LiveModel liveModel = (LiveModel) data;

            // This bundled resource image is used when the creator or its portrait is missing or
            // empty; otherwise the portrait is resolved through ImageUrlBuilder.
            String avatarUrl = "res://com.quavatro.cyvozo/2131232309";
            if (liveModel.creator != null && !TextUtils.isEmpty(liveModel.creator.portrait)) {
                avatarUrl = resolveAvatarUrl(liveModel.creator.getPortrait());
            }

            ImageLoader.loadPlaceholder(
                    avatarView
                    , avatarUrl
                    , ImageRequest.CacheChoice.SMALL
                    , R.drawable.user_avatar_circle_place_holder);

            nameView.setText(liveModel.name);
            idView.setText(String.format(Locale.getDefault(), "ID:%s", liveModel.show_id));
            valueView.setText(String.format(Locale.getDefault(), "%d ", liveModel.online_users));
            // Only roomMode 1 shows the game mode icon; every other value hides it, which also
            // resets recycled rows.
            gameModeIcon.setVisibility(liveModel.roomMode == 1 ? View.VISIBLE : View.GONE);

            // The listener is replaced on every bind so a recycled row opens the room it currently
            // shows.
            itemView.setOnClickListener((v) ->onItemClick(liveModel, v));
            redPacketIcon.setVisibility(liveModel.has_red ? View.VISIBLE : View.GONE);
        }

        private void onItemClick(final LiveModel liveModel, View view) {
            // Enters the room by the model's id with the favorite source from FromRegistry, then
            // records the click.
            DMGT.enterRoomById(getContext(), liveModel.id, FromRegistry.INSTANCE.getFavorite());

            trackClick();
        }

        private void trackClick() {
            Runnable sendEventRunnable = ()-> sendTrackEvent();
            ThreadUtil.INST.execute(sendEventRunnable);
        }

        private static void sendTrackEvent() {
            TrackMytabCollectionClick trackerEvent = new TrackMytabCollectionClick();
            Trackers.getInstance().sendTrackData(trackerEvent);
        }

        private String resolveAvatarUrl(String portrait) {
            return ImageUrlBuilder.resolveUrl(portrait);
        }
    }

    /**
     * The constructor casts the context to Activity, so this view must be created with an Activity
     * context or a ClassCastException is thrown.
     */
    private static class FavoriteListAdapter extends HomeHeadAndFootBaseAdapter {

        public FavoriteListAdapter(Context context) {
            super((Activity) context);
        }

        @Override
        public BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is the type toListItems gives every row; any other type yields null.
            switch (viewType) {
                case 1: {
                    return FavoriteViewHolder.create(inflater, parent);
                }
            }

            return null;
        }
    }

    public MyFavoriteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFavoriteListView(Context context) {
        super(context);
    }

    /**
     * Relies on onViewHidden having assigned networkErrorView and adapter. Page 1 is loaded only
     * when the error view is not shown and the list is empty, so coming back to the screen keeps
     * the rows already shown.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        this.updateNetworkErrorView();
        if (networkErrorView.isShown())
            return;

        if (adapter.getItemCount() > 0) {
            return;
        }

        this.reloadFirstPage();
    }

    @Override
    public void onActivityDestroy() {
        // Cancels in-flight requests and any pending finishRefresh so no callback reaches the view
        // after destroy.
        if (this.subscriptions.hasSubscriptions()) {
            this.subscriptions.clear();
        }

        super.onActivityDestroy();
    }

    // Shows or hides the network error view depending on the current network state.
    private void updateNetworkErrorView() {
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            this.networkErrorView.setVisibility(VISIBLE);

            return;
        }

        // Any network mode other than the two checked here leaves the view's visibility as it was.
        if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            this.networkErrorView.setVisibility(GONE);

            return;
        }
    }

    /**
     * Builds the whole screen; onActivityResume and every loading path use the fields assigned
     * here.
     */
    @Override
    public void onViewHidden() {
        setContentView(R.layout.view_my_favoritelist);

        this.emptyView = findViewById(R.id.list_empty_view);
        // Starts hidden. refreshListState shows it when the list ends up empty, and tapping it
        // reloads page 1.
        this.emptyView.setVisibility(GONE);
        this.emptyView.setOnClickListener(this::onEmptyViewClick);

        this.networkErrorView = this.findViewById(com.wellara.chorus.R.id.network_error);
        ViewGroup viewRoot = (ViewGroup) this.findViewById(R.id.view_content);
        this.createLoadingView(viewRoot);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(ContextUtils.getString(R.string.homepage_favorite));
        titleBar.setStyle(0);

        RecyclerView recyclerView = (RecyclerView) this.findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollManager);

        this.adapter = new FavoriteListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        InkePullToRefresh pullRefresh = (InkePullToRefresh) this.findViewById(R.id.pullRefresh);

        CanDoRefreshChecker checker = new CanDoRefreshChecker(getContext(), pullRefresh) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // If a request is already running, the spinner ends at once instead of a second
                // load starting.
                if (isLoading) {
                    pullRefresh.finishRefresh();
                    return;
                }

                reloadFirstPage();

                // The spinner closes on a fixed 500 ms main-thread timer, not when the response
                // arrives; the task is kept in subscriptions so destroy cancels it.
                Subscription sub = AndroidSchedulers.mainThread().createWorker().schedule(pullRefresh::finishRefresh, 500, TimeUnit.MILLISECONDS);
                subscriptions.add(sub);
            }
        };
        pullRefresh.setPtrHandler(checker);
    }

    private void onEmptyViewClick(View view) {
        reloadFirstPage();
    }

    /**
     * Resets paging so an earlier short page no longer blocks requestFavorites. For example, after
     * a 13-row page hasMore is false, and this sets it back to true; page 1 then makes the
     * response replace the list.
     */
    private void reloadFirstPage() {
        final int pageSize = 20;
        this.page = 1;
        this.hasMore = true;
        requestFavorites(this.page, pageSize);
    }

    private void requestFavorites(int page, int pageSize) {
        if (!hasMore) {
            return;
        }

        if (isLoading) {
            return;
        }

        isLoading = true;

        // The full-screen loader appears only for an empty list, so loading later pages leaves the
        // current rows visible.
        if (adapter.getOriginalItemCount() <= 0) {
            loadingView.showLoading();
        }

        // Captured for the callback: page 1 or lower clears the list before adding rows, and later
        // pages append.
        final int pageNum = page;
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(HttpResponse response) {
                handleSuccess((ModelHttpResponse<FavoriteMyList>) response);
            }

            public void handleSuccess(ModelHttpResponse<FavoriteMyList> result) {
                AppLogger.log("FavoriteMyList.onSuccess():" + result);
                isLoading = false;
                loadingView.hide();

                // A null result or null data only hides the loader. If isSuccess is false,
                // error_msg is shown. In both cases the list and hasMore stay unchanged.
                if (result != null && result.getData() != null) {
                    FavoriteMyList data = result.getData();
                    if (!data.isSuccess()) {
                        ToastUtils.show(data.error_msg);
                        return;
                    }

                    boolean isClear = pageNum <= 1;
                    showFavorites(data.live, isClear);
                }
            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("FavoriteMyList.onFail():" + message);
                isLoading = false;
                loadingView.hide();
                // A failed request is treated as an empty page: hasMore becomes false, and on page
                // 1 the list is cleared.
                showFavorites(Collections.emptyList(), pageNum <= 1);
            }
        };

        // The returned observable is subscribed here, and its subscription is stored so
        // onActivityDestroy can cancel the request.
        Subscription sub = FavoriteModelImpl.getMyFavorites(UserManager.getInstance().getUid(), page, pageSize, callback)
                .subscribe(new DefaultSubscriber("FavoriteMyList error."));
        subscriptions.add(sub);
    }

    private void showFavorites(List<LiveModel> dataList, boolean isClear) {
        // A full page of 20 rows means more may follow: 20 rows sets hasMore to true, while 13
        // rows or a null list sets it to false.
        this.hasMore = dataList != null && dataList.size() >= 20;

        if (isClear) {
            adapter.clearAll();
        }

        if (dataList != null) {
            List<ListItem> data = toListItems(dataList);
            adapter.getItems().addAll(data);
        }

        // The footer shows only when paging has ended and at least one row exists, for example
        // after a 13-row page that follows a 20-row page.
        if (hasMore || adapter.getOriginalItemCount() <= 0) {
            hideFooter();
        }
        else {
            showFooter();
        }

        // Rows were added straight to the item list, so the adapter is notified here only when a
        // scroll start is pending; otherwise onScrollStateChanged does it later.
        if (scrollManager.isScrollStartPending()) {
            refreshListState();
        }
    }

    /**
     * Notifies the adapter, then shows the empty view if no content rows remain and hides it
     * otherwise.
     */
    private void refreshListState() {
        AppLogger.log("Bubble.dealIdleState()");
        adapter.notifyDataSetChanged();
        if (adapter.getOriginalItemCount() <= 0) {
            showEmptyView();
            return;
        }

        hideEmptyView();
    }

    private void showEmptyView() {
        findViewById(R.id.list_empty_view).setVisibility(VISIBLE);
    }

    private void hideEmptyView() {
        findViewById(R.id.list_empty_view).setVisibility(GONE);
    }

    /**
     * Automatic loading is off because shouldAutoLoad returns false, so new pages come only
     * through shouldLoadMore and onLoadMore.
     */
    private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {
        @Override
        public void onScrollStart() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Refreshes when a refresh is pending, rows exist, and the list is at its top or
            // bottom edge, where it cannot scroll further one way.
            if ( isScrollStartPending()
                    && adapter.getOriginalItemCount() > 0
                    && (!recyclerView.canScrollVertically(-1)
                    || !recyclerView.canScrollVertically(1))) {
                refreshListState();
            }
        }

        @Override
        public boolean shouldLoadMore() {
            if (isLoading) return false;
            if (adapter.getOriginalItemCount() <= 0) return false;

            // Loads only near the end: with 20 rows the last visible position must be at least 16,
            // and position 0 never triggers a load.
            if (lastVisiblePosition <= 0 || lastVisiblePosition < adapter.getOriginalItemCount() - 4) {
                return false;
            }
            if (!hasMore) {
                return false;
            }

            return true;
        }

        @Override
        public boolean shouldAutoLoad() {
            return false;
        }

        @Override
        public void onLoadMore() {
            // The page number is incremented before the request. The size 20 matches
            // reloadFirstPage and the hasMore test in showFavorites.
            requestFavorites(++page, 20);
        }

        @Override
        public void autoLoad() {
        }
    };

    /**
     * Wraps each model as a type 1 item, the only type FavoriteListAdapter builds rows for; null
     * or empty input gives a new empty list.
     */
    public static List<ListItem> toListItems(List<LiveModel> dataList) {

        List<ListItem> listItems = new ArrayList<>();
        if (dataList == null || dataList.isEmpty()) return listItems;


        for(LiveModel data : dataList) {
            listItems.add(new ListItem(1, data));
        }

        return listItems;
    }

    /**
     * Removing before adding keeps repeated calls from adding the footer twice.
     */
    private void showFooter() {
        hideFooter();
        adapter.addFooterView(getFooter());
    }

    private void hideFooter() {
        adapter.removeFooterView(getFooter());
    }

    /**
     * Inflated once against this view without attaching it; later calls return the same view.
     */
    private View getFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_favorite_list_footer, this, false);
        }

        return footerView;
    }
}
