/*
 * Shows a paged list of users for a live id as a centered dialog and acts as CrowdPresenter's
 * view. Building the dialog requests a first page of 30. Scrolling to the last row then requests
 * further pages of 30, and the list stops at 100 items with a marker entry appended. The loading
 * and hasMore flags gate these requests, and each presenter callback clears loading. Clicking a
 * user opens their info dialog, any EventBus Token event closes the dialog, and show and dismiss
 * toggle PropertyFlag while in a room.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.CrowdContract;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.presenter.CrowdPresenter;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomCrowdAdapter;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.PropertyFlag;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.Token;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionVipIcon;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CrowdDialog extends CommonDialog implements CrowdContract.CrowdView, RoomCrowdAdapter.UserClickListener {
    
    private CyvoZoBaseActivity activity;
    /**
     * When true, refresh sends no request and hasMore stays false, so no page is fetched from this
     * dialog.
     */
    private boolean isAnchorView;
    private String liveId;
    private CrowdPresenter presenter;
    private RoomCrowdAdapter adapter;
    private RecyclerView userList;
    private boolean loading;//true指正在加载
    private boolean hasMore;//不满30的就不放了
    private InkeLoadingView loadingView;
    private View emptyView;

    private ImageView vipEnterButton;

    /**
     * Used only in the tracking event sent by the VIP button.
     */
    private String showId;

    public CrowdDialog(Context context, String liveId, String showId, boolean isAnchorView) {
        super(context, R.style.room_crowd_dialog);
        // context must be an CyvoZoBaseActivity, or this cast throws.
        activity = (CyvoZoBaseActivity) context;
        this.liveId = liveId;
        this.showId = showId;
        this.isAnchorView = isAnchorView;
        setOwnerActivity(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_room_crowd, null));

        // Only the height resource changes with orientation; any other orientation value keeps the
        // window's default size.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().getAttributes().width = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_306);
            this.getWindow().getAttributes().height = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_300);
        } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().getAttributes().width = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_306);
            this.getWindow().getAttributes().height = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_510);
        }
        this.getWindow().getAttributes().gravity = Gravity.CENTER;

        this.getWindow().setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
        // initViews ends by calling refresh, so the first request is sent while the dialog is
        // still being built.
        initViews();
    }

    private void initViews() {
        presenter = new CrowdPresenter(this);
    
        loadingView = findViewById(R.id.inke_loading);
        emptyView = findViewById(R.id.list_emptyview);
        // The empty view shares onClick, and tapping it runs refresh again.
        emptyView.setOnClickListener(this);
        userList = findViewById(R.id.crowd_list);
        userList.setHasFixedSize(true);
        SafeLinearLayoutManager listMger = new SafeLinearLayoutManager(getContext());
        userList.setLayoutManager(listMger);
        userList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // It counts as the bottom only once scrolling stops with the last adapter position
                // visible; the cast relies on the layout manager set above being a
                // LinearLayoutManager.
                boolean isBottom = newState == RecyclerView.SCROLL_STATE_IDLE
                        && recyclerView.getAdapter() != null
                        && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;
                // hasMore and loading together keep at most one page request pending and stop
                // after the last page; the non-empty check prevents paging before a first page has
                // been shown.
                if (isBottom && hasMore && !loading) {
                    if (adapter != null && !CollectionUtils.isEmpty(adapter.getItems())) {
                        loading = true;
                        loadMore();
                    }
                }
            }
        });

        vipEnterButton = findViewById(com.wellara.chorus.R.id.vip_enter);
        vipEnterButton.setOnClickListener(this);

        refresh();

    }
    
    /**
     * Starts again from offset 0; hasMore is not reset here, but showFirstPage sets it again.
     */
    public void refresh() {
        loading = true;
        loadingView.show();
        emptyView.setVisibility(View.GONE);
        if (!isAnchorView) {
            presenter.loadFirstPage(liveId, 0, 30);
        } else {
            hasMore = false;
        }
    }
    
    /**
     * Uses the number of loaded items as the offset, so after a first page of 30 the request asks
     * for 30 more starting at 30; the scroll guard ensures the adapter exists.
     */
    public void loadMore() {
        loading = true;
        presenter.loadMorePage(liveId, adapter.getItems().size(), 30);
    }
    
    /**
     * Replaces the list: a null or empty result clears any adapter items and shows the empty view,
     * while a first page of 30 or more turns paging on.
     */
    @Override
    public void showFirstPage(ArrayList<UserModel> data) {
        loadingView.hide();
        loading = false;
        hasMore = false;
        if (CollectionUtils.isEmpty(data)) {
            if (adapter != null) {
                adapter.clearAll();
            }
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (!isAnchorView && data.size() >= 30) {
            hasMore = true;
        }
        ensureAdapter();
        // In anchor view, a list of exactly 50 gets a marker user with id -2 appended, giving 51
        // rows.
        if (isAnchorView && data.size() == 50) {
            UserModel model = new UserModel();
            model.id = -2;
            data.add(model);
        }
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void showMorePage(ArrayList<UserModel> data) {
        List<UserModel> items = data;
        loading = false;
        // A null or empty page ends paging and leaves the shown list as it is.
        if (CollectionUtils.isEmpty(data)) {
            hasMore = false;
            return;
        }
        // Counts adapter rows, including any marker row already added.
        int preSize = adapter.getItemCount();
        if (data.size() < 30) {
            hasMore = false;
        }
        // Once 100 or more rows are shown, further pages are dropped.
        if (preSize >= 100) {
            hasMore = false;
            return;
        }
        // Example: with 90 rows shown and 30 received, remaining is 10, so the first 10 are kept,
        // a marker with id -2 is added and 101 rows result.
        if (data.size() + preSize >= 100) {
            int remaining = 100 - preSize;
            if (remaining >= 0 && remaining <= data.size()) {
                // 截到100条为止，并在末尾追加标记项
                items = data.subList(0, remaining);
                UserModel model = new UserModel();
                model.id = -2;
                items.add(model);
                hasMore = false;
            }
        }
        adapter.addItems(items);
    }
    
    /**
     * Creates the adapter once, lazily, on the first non-empty first page; showMorePage relies on
     * it already existing.
     */
    protected void ensureAdapter() {
        if (adapter == null) {
            adapter = new RoomCrowdAdapter(getContext());
            adapter.setItems(new ArrayList<UserModel>());
            userList.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
    }

    
    /**
     * Handles two clicks: the empty view retries the load, and the VIP button opens the VIP page
     * for this live id in the web activity, then sends a tracking event with the live and show
     * ids.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.list_emptyview) {
            refresh();
        } else if (id == com.wellara.chorus.R.id.vip_enter) {
            RequestParams params = new RequestParams(H5Url.VIP.getUrl(), false);
            params.addParam("live_id", liveId);
            WebKitParam param = new WebKitParam(params.buildUrl());
            InKeWebActivity.openLink(view.getContext(), param);

            TrackGiftContributionVipIcon event = new TrackGiftContributionVipIcon();
            event.live_id = liveId;
            event.show_id = showId;
            event.from = "user_list";
            Trackers.getInstance().sendTrackData(event);
        }
    }
    
    /**
     * Null users are ignored; otherwise this dialog closes before the user info dialog opens on
     * the owning activity.
     */
    @Override
    public void onUserClick(UserModel user) {
        if (user == null) {
            return;
        }
        dismiss();
        RoomUserInfoDialog.Companion.show(activity, user, "");
    }
    
    /**
     * EventBus calls this on the main thread for every posted Token, which closes the dialog.
     */
    public void onEventMainThread(Token token) {
        dismiss();
    }

    /**
     * Registers with EventBus only while attached; the isRegistered check prevents registering
     * twice if attach happens again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters when the window detaches, matching the registration in onAttachedToWindow.
     */
    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * PropertyFlag is enabled here and disabled in dismiss, in both cases only while RoomManager
     * reports being in a room.
     */
    @Override
    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().setEnabled(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().setEnabled(false);
        }
    }
}
