/*
 * A tab view that shows the chat conversation list: a RecyclerView whose adapter carries three
 * header rows (a horizontal live-follow list, a top function row and a group-helper row) above the
 * conversations, inside pull-to-refresh with an offline banner. onViewHidden builds the views,
 * presenters and adapters, so it must run before the other methods that use them.
 * IMChatListPresenter pushes conversation data back through setData, refreshItem and
 * removeConversation, and RelationListPresenter fills the live-follow row through
 * onRelationshipChanged. A long press opens a read/delete menu whose delete path depends on a user
 * relation fetched asynchronously and on a once-per-day confirmation kept in preferences. EventBus
 * events, received while the view is attached to a window, keep the network banner and the
 * group-helper status current.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.ContextActivityKt;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.IMChatContracts;
import com.quavatro.cyvozo.business.imchat.ImChatListener;
import com.quavatro.cyvozo.business.imchat.adapter.IMChatListAdapter;
import com.quavatro.cyvozo.business.imchat.adapter.LiveFollowListAdapter;
import com.quavatro.cyvozo.business.imchat.presenter.IMChatListPresenter;
import com.quavatro.cyvozo.business.imchat.presenter.RelationListPresenter;
import com.quavatro.cyvozo.business.imchat.model2.GroupHelperStatusChangeEvent;
import com.quavatro.cyvozo.business.imchat.util.EmptyChecks;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.model.ConversationModel;
import com.quavatro.cyvozo.business.imchat.ui.ChatRefreshHandler;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMChatListConfirmDialog;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.event.Toggle;
import com.quavatro.cyvozo.mechanism.helper.DateHelper;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkStateEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessAction;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessDelete;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessRead;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class IMChatListView extends BaseTabView implements
        IMChatListAdapter.ItemClickListener,
        IMChatContracts.ConversationListView,
        ImChatListener.Callback2 {

    public static final String TAG = IMChatListView.class.getName();
    /**
     * Set by onRetry and cleared whenever setData delivers a result.
     */
    protected boolean dataLoading;
    protected IMChatListPresenter presenter;
    protected IMChatListAdapter adapter;
    protected IMChatTopFuncView topFuncView;
    protected View rootContainer;
    protected boolean enabled = true;
    private RelationListPresenter dataLoader;
    private RecyclerView liveFollowRecyclerView;
    private LiveFollowListAdapter liveFollowAdapter;
    private View networkErrorView;
    private InkePullToRefresh pullRefresh;
    private RecyclerView recyclerView;
    private GlobalTitleBar titleBar;
    private View emptyView;
    private long loadStartTime;
    private GroupHelpersView groupHelpersView;
    /**
     * Relation of the contact last long-pressed. It is reset to null on each long press and filled
     * only by a successful callback, so it may still be null when the user confirms delete.
     */
    UserRelationModel userRelation = null;
    /**
     * Stays -1 until a row is tapped; onItemClick then stores that row's adapter position.
     */
    protected int clickedPosition = -1;
    /**
     * Value of the pv_enter extra, or null if the extras lack that key. The literal-first equals
     * checks then match no page. It decides title bar visibility, background and whether refresh
     * reloads the follow row.
     */
    protected String enterPage = "";
    protected String subPage = "";

    /**
     * Supplies the refresh header offset: 44dp normally, or 44 + 40 = 84dp while the network error
     * banner is visible, both converted to pixels.
     */
    private ChatRefreshHandler.OffsetProvider headerHeightProvider = new ChatRefreshHandler.OffsetProvider() {
        @Override
        public int getOffset() {
            if (networkErrorView.getVisibility() == View.VISIBLE) {
                return DensityUtil.dp2px(ResourceUtils.getAppContext(), 44f) + DensityUtil.dp2px(ResourceUtils.getAppContext(), 40f);
            }
            return DensityUtil.dp2px(ResourceUtils.getAppContext(), 44f);
        }
    };

    /**
     * Set only by the three-argument constructor. In embedded mode onViewHidden hides the title
     * bar and pads the list bottom.
     */
    boolean embedded;
    /**
     * Despite its name, initAdapters adds this view as an adapter footer, and only when it is
     * non-null.
     */
    View headerView;

    /**
     * The only constructor that sets embedded and headerView; the other two leave them false and
     * null.
     */
    public IMChatListView(Context context, boolean embedded, View headerView) {
        super(context);
        this.embedded = embedded;
        this.headerView = headerView;
    }

    public IMChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMChatListView(Context context) {
        super(context);
    }

    /**
     * Builds the whole view. The steps run in dependency order: views are found, enterPage is
     * read, and only then are the function views and adapters created, because they receive
     * enterPage.
     */
    @Override
    public void onViewHidden() {
        setContentView(getLayoutId());
        rootContainer = this.findViewById(R.id.root_container);
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        emptyView = findViewById(R.id.list_emptyview);
        titleBar.setTitle(ResourceUtils.getString(R.string.chat_list_title));
        titleBar.setStyle(2);

        // Looked up before the embedded branch, because addBottomPadding does nothing while
        // recyclerView is null.
        recyclerView = (RecyclerView) findViewById(com.wellara.chorus.R.id.recyclerView);

        if (embedded) {
            titleBar.hideBackButton();
            addBottomPadding();
            titleBar.setVisibility(GONE);
        } else {
            titleBar.setStyle(2);
            titleBar.setVisibility(VISIBLE);
            titleBar.getContain().setBackgroundColor(Color.TRANSPARENT);
            rootContainer.setBackgroundResource(R.drawable.shape_mx_dialog_bg);
        }

        // The right title-bar button is resized to 30x30dp and opens the friend list through
        // openMessageCenter.
        ImageView rbtn = titleBar.getRbtn();
        rbtn.setVisibility(View.VISIBLE);
        rbtn.setBackgroundResource(R.drawable.address_book_new);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rbtn.getLayoutParams();
        params.height = DensityUtil.dp2px(ResourceUtils.getAppContext(), 30f);
        params.width = DensityUtil.dp2px(ResourceUtils.getAppContext(), 30f);
        rbtn.setLayoutParams(params);
        titleBar.setOnRbtnClick(() -> openMessageCenter());

        networkErrorView = findViewById(com.wellara.chorus.R.id.network_error);

        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyItemChanged in refreshItem rebinds a row without a change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(scrollListener);
        LinearLayoutManager linearLayoutManager = new ChatListLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        pullRefresh = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        // Each pull reloads conversations and the group-helper status, and reloads the follow row
        // unless the entry page is live, MessageFragment or mengxin_slide.
        pullRefresh.setPtrHandler(new ChatRefreshHandler(pullRefresh, headerHeightProvider) {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                if (!"live".equals(enterPage)
                        && !"MessageFragment".equals(enterPage)
                        && !"mengxin_slide".equals(enterPage)) {
                    // 21 matches the limit given to liveFollowAdapter in initAdapters.
                    dataLoader.loadFollowList(0, 21, UserManager.getInstance().getUid());
                }
                // Start time for the elapsed-time log in setData.
                loadStartTime = System.currentTimeMillis();
                AppLogger.error(TAG, "onRefreshBegin()-开始加载数据：");
                presenter.refreshConversations();
                presenter.loadGroupHelperStatus();
                // The refresh indicator closes on a fixed 500ms timer, whether or not the loads
                // have finished.
                Subscription s = AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        // 500ms 后结束刷新
                        pullRefresh.finishRefresh();
                    }
                }, 500L, TimeUnit.MILLISECONDS);

                // Registered with the presenter so the pending finish call is tracked with its
                // other subscriptions.
                presenter.addSubscription(s);
            }
        });

        // Read here, after the title bar setup, so the entry-page rules below can override the
        // embedded/standalone visibility chosen above.
        ViewParam viewParam = getViewParam();
        if (viewParam != null && viewParam.extras != null) {
            enterPage = viewParam.extras.getString("pv_enter");
            subPage = viewParam.extras.getString("pv_sub");
        }

        if ("MessageFragment".equals(enterPage)) {
            titleBar.setVisibility(GONE);
        }

        if ("mengxin_slide".equals(enterPage)) {
            titleBar.setVisibility(GONE);
            rootContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        // Created after enterPage is known. The refresh handler above only dereferences presenter
        // and dataLoader when a pull happens, so they exist by then.
        presenter = new IMChatListPresenter(this);
        dataLoader = new RelationListPresenter();
        dataLoader.attachView(this);
        // Must come before initAdapters, which adds liveFollowRecyclerView, topFuncView and
        // groupHelpersView as adapter headers.
        initFuncViews();
        initAdapters();
        refreshNetworkState();
    }

    private void openMessageCenter() {
        DMGT.startFriendList(getActivity(), "mess", "friend_type");
    }

    /**
     * Does nothing if called before onViewHidden has found the title bar.
     */
    public void setBackClickListener(GlobalTitleBar.BackClickListener listener) {
        if (titleBar == null) {
            return;
        }
        titleBar.setOnClick(listener);
    }

    @Override
    public void onRetry() {
        // Only marks loading as started; setData clears the flag.
        dataLoading = true;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        refreshNetworkState();
        loadStartTime = System.currentTimeMillis();
        AppLogger.error(TAG, "onResume()-开始加载数据：");
        presenter.refreshAll();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Pairs with refreshAll in onActivityResume, so scheduled reloads run only while the
        // activity is resumed.
        presenter.stopScheduledReload();
    }

    @Override
    public void onActivityDestroy() {
        // Null checks cover a destroy that arrives before onViewHidden created these objects.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (dataLoader != null) {
            dataLoader.detachView();
        }
        super.onActivityDestroy();
    }

    /**
     * Subclasses can override this to inflate a different layout. It must still contain the ids
     * looked up in onViewHidden.
     */
    protected int getLayoutId() {
        return R.layout.view_imchatlist;
    }

    /**
     * Creates the views that initAdapters installs as headers. The live-follow list is a
     * horizontal RecyclerView with 5dp side padding.
     */
    protected void initFuncViews() {
        topFuncView = new IMChatTopFuncView(getActivity(), enterPage);
        groupHelpersView = new GroupHelpersView(getActivity(), enterPage);
        liveFollowRecyclerView = new RecyclerView(getActivity());
        liveFollowRecyclerView.setMinimumHeight(1);
        liveFollowRecyclerView.setPadding(DensityUtil.dp2px(getContext(), 5), 0, DensityUtil.dp2px(getContext(), 5), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        liveFollowRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * EventBus calls each onEventMainThread handler on the main thread, and only while the view is
     * registered between attach and detach.
     */
    public void onEventMainThread(NetworkStateEvent event) {
        refreshNetworkState();
    }

    public void onEventMainThread(Toggle event) {
        refreshNetworkState();
    }

    public void onEventMainThread(GroupHelperStatusChangeEvent event) {
        if (groupHelpersView != null) {
            // Pushed events carry only an unread count, so the current time is used as the update
            // time and the row is shown as enabled.
            groupHelpersView.updateRequestStatus(event.getUnRead(), System.currentTimeMillis(), true);
        }
    }

    @Override
    public void updateGroupHelperStatus(int count, long last_update_time, boolean enabled) {
        if (groupHelpersView != null) {
            groupHelpersView.updateRequestStatus(count, last_update_time, enabled);
        }
    }

    @Override
    public void onMessageReceived(String msg) {
    }

    /**
     * Also stores the current state in the shared NetworkConfig.networkState. The banner shows
     * when no network is available and hides when the network is OK. Any other mode leaves it as
     * it was, which also changes the refresh offset from headerHeightProvider.
     */
    private void refreshNetworkState() {
        NetworkConfig.networkState = Network.getNetworkState(getContext());
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            if (networkErrorView.getVisibility() == GONE) {
                networkErrorView.setVisibility(View.VISIBLE);
            }
        } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            networkErrorView.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Guarded so that repeated attaches do not register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Runs on every detach, after unregistering from EventBus.
        presenter.onDestroy();
    }

    @Override
    public void setData(List<ConversationModel> data) {
        AppLogger.error(TAG, "setData()-一共花费时间：" + (System.currentTimeMillis() - loadStartTime));
        AppLogger.info(TAG, "setData: " + (data == null ? "null" : data.size()));
        dataLoading = false;
        // Data arriving before initAdapters has run is dropped.
        if (adapter == null) {
            return;
        }

        if (CollectionUtils.isEmpty(data)) {
            adapter.clearAll();
            updateEmptyView();
            return;
        }

        adapter.setItems(data);
        updateEmptyView();
    }

    @Override
    public void refreshItem(int position) {
        if (position != -1) {
            adapter.notifyItemChanged(position);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeConversation(ConversationModel data) {
        if (adapter == null || adapter.getItems() == null) {
            return;
        }

        // A negative position means the conversation is no longer in the adapter, so nothing is
        // removed.
        int position = adapter.findPosition(data);

        if (position < 0) {
            return;
        }

        adapter.removeItem(position);
        updateEmptyView();
    }

    private void initAdapters() {
        // The conversation adapter is built only once. Header order is live-follow row, top
        // function row, then group-helper row, and updateEmptyView subtracts that header count.
        if (adapter == null) {
            adapter = new IMChatListAdapter(getActivity(), this, enterPage);
            adapter.setHasStableIds(true);
            adapter.addHeaderView(liveFollowRecyclerView);
            adapter.addHeaderView(topFuncView);
            adapter.addHeaderView(groupHelpersView);
            recyclerView.setAdapter(adapter);

            if (headerView != null) {
                adapter.addFooterView(headerView);
            }

            // Keeps the empty view in step with changes made directly on the adapter, not only
            // through setData and removeConversation.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateEmptyView();
                }

            });
        }

        // Unlike the main adapter, the live-follow adapter is recreated on every call.
        liveFollowAdapter = new LiveFollowListAdapter(getActivity());
        liveFollowAdapter.setLimit(21);
        liveFollowRecyclerView.setAdapter(liveFollowAdapter);
    }

    private void updateEmptyView() {
        // Only non-header items count. For example, with the three headers and an item count of 3
        // the difference is 0 and the empty view shows.
        if (adapter.getItemCount() - adapter.getHeaderCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemLongClick(View view, IChatContact contact, int position, int id) {
        TrackMessAction trackMessAction = new TrackMessAction();
        Trackers.getInstance().sendTrackData(trackMessAction);

        userRelation = null;
        UserInfoCtrl.getImpl().getUserRelation(userRelationCallback, contact.getPeer_id());
        confirmDelete(contact, position);
    }

    private void confirmDelete(IChatContact contact, int position) {
        // With unread messages the menu offers mark-as-read before delete; otherwise it offers
        // delete only.
        if (contact.getUnread_count() > 0) {
            IMChatListConfirmDialog.ConfirmItem readItem = new IMChatListConfirmDialog.ConfirmItem();
            readItem.label = "已读";
            readItem.callback = new IMChatListConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm(Dialog dialog, Object data) {
                    TrackMessRead trackMessRead = new TrackMessRead();
                    Trackers.getInstance().sendTrackData(trackMessRead);

                    // The position is the one captured at long press and is passed with the
                    // contact.
                    presenter.clearContactUnRead(contact, position);
                    dialog.dismiss();
                }
            };

            IMChatListConfirmDialog.ConfirmItem deleteItem = new IMChatListConfirmDialog.ConfirmItem();
            deleteItem.label = "删除";
            deleteItem.callback = new IMChatListConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm(Dialog dialog, Object data) {
                    // With a successfully loaded relation, delete goes through the once-per-day
                    // confirmation. Otherwise deleteContactLocal deletes directly.
                    if (!EmptyChecks.isNull(userRelation) && userRelation.dm_error == 0) {
                        TrackMessDelete trackMessDelete = new TrackMessDelete();
                        Trackers.getInstance().sendTrackData(trackMessDelete);

                        deleteContact(contact, userRelation);
                    } else {
                        deleteContactLocal(contact);
                    }
                    dialog.dismiss();
                }
            };

            new IMChatListConfirmDialog(getActivity(), readItem,
                    deleteItem).show();

        } else {
            // Same delete logic as the delete item in the unread branch above.
            IMChatListConfirmDialog.ConfirmItem deleteItem = new IMChatListConfirmDialog.ConfirmItem();
            deleteItem.label = "删除";
            deleteItem.callback = new IMChatListConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm(Dialog dialog, Object data) {
                    if (!EmptyChecks.isNull(userRelation) && userRelation.dm_error == 0) {
                        TrackMessDelete trackMessDelete = new TrackMessDelete();
                        Trackers.getInstance().sendTrackData(trackMessDelete);

                        deleteContact(contact, userRelation);
                    } else {
                        deleteContactLocal(contact);
                    }

                    dialog.dismiss();
                }
            };
            new IMChatListConfirmDialog(getActivity(), deleteItem).show();
        }
    }

    /**
     * Following and mutual contacts share one daily timestamp, and all other relations use a
     * second one. The first delete in a category on a given day shows a confirmation dialog; later
     * deletes that day go straight to the presenter.
     */
    private void deleteContact(IChatContact contact, UserRelationModel relationModel) {
        long currentTime = System.currentTimeMillis();
        boolean isFocus;
        String key = "today_first_delete_focus";
        long todayFirstDeleteFocus = PreferenceHelper.longPreference("today_first_delete_focus", 0L).get();
        long todayFirstDeleteNoFocus = PreferenceHelper.longPreference("today_first_delete_no_focus", 0L).get();

        if (relationModel.relation.equals("following") || relationModel.relation.equals("mutual")) {
            isFocus = true;
        } else {
            isFocus = false;
        }

        // An unset preference reads as 0L, so the first delete ever also gets the dialog, provided
        // currentTime falls on a different day from time 0.
        boolean islessForDay = DateHelper.isSameDay(currentTime, isFocus ? todayFirstDeleteFocus : todayFirstDeleteNoFocus);
        if (!islessForDay) {
            new IkAlertDialog.Builder(getActivity())
                    .setMessage(!isFocus ? R.string.str_delete_no_focus : R.string.str_delete_focus)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming while offline shows a toast and deletes nothing.
                            if (!Network.isNetworkAvailable(getActivity())) {
                                ToastUtils.show(getResources().getString(R.string.network_no_avaliable_sixin));
                            } else {
                                presenter.deleteContact(contact);
                            }
                        }
                    }).show();

            // The timestamp is saved as soon as the dialog is shown, whether or not the user
            // confirms. For example, cancelling the first focus-category dialog today still sends
            // the next focus delete today straight through.
            new PreferenceHelper.LongPreference(PreferenceHelper.preferences.get(), !isFocus ? "today_first_delete_no_focus" : key, 0L).set(currentTime);
        } else {
            presenter.deleteContact(contact);
        }
    }

    /**
     * The fallback when no relation is known: it deletes through the presenter with no
     * confirmation and no delete tracking.
     */
    private void deleteContactLocal(IChatContact contact) {
        presenter.deleteContact(contact);
    }

    @Override
    public void onItemClick(View view, IChatContact contact, int position, int id) {
        // Taps within 500ms of the previous tap on this view are ignored.
        if(ClickUtils.isFastDoubleClick(500L, view)){
            return;
        }

        if(contact == null){
            return;
        }

        // If the contact carries no user bean, a minimal one is built whose nick is the peer id as
        // text. For example, peer 12345 opens with the name "12345".
        UserModel contact_user_bean = IMChatContactEntity.getContact_user_bean(contact);

        if (contact_user_bean != null) {
            contact_user_bean.id = contact.getPeer_id();
        } else {
            contact_user_bean = new UserModel();
            contact_user_bean.id = contact.getPeer_id();
            contact_user_bean.nick = String.valueOf(contact.getPeer_id());
        }

        // Recorded before navigating, so the tapped row's position is kept once the chat opens.
        clickedPosition = position;
        DMGT.openChat(getActivity(),
                contact_user_bean,
                1,
                false,
                "",
                "",
                "otheruc",
                false);
    }

    @Override
    public void onRelationshipChanged(UserRelationshipEntity data) {
        // The user list and the total count are stored separately, and then the whole follow row
        // is rebound.
        this.liveFollowAdapter.setItems(data.users);
        this.liveFollowAdapter.setTotalCount(data.total);
        this.liveFollowAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // After the base class hides its loading state, the refresh indicator starts and the list
        // jumps to the first row.
        if (pullRefresh != null) {
            pullRefresh.startRefresh();
            recyclerView.scrollToPosition(0);
        }
    }

    //设置recyclerView底部的padding
    public void addBottomPadding() {
        // 75dp of bottom padding with clipping off, so the last rows can scroll above anything
        // that overlaps the bottom edge.
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 75f));
            recyclerView.setClipToPadding(false);
        }
    }

    private com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener.RelationCallback
            userRelationCallback = new UserRelationListener.RelationCallback() {
        @Override
        public void onRelationLoaded(UserRelationModel userRelationModel) {

            // Only successful results are kept. Null or an error code leaves the previous value,
            // which each long press clears first.
            if (userRelationModel == null) {
                return;
            } else if (userRelationModel.dm_error != 0) {
                return;
            }
            IMChatListView.this.userRelation = userRelationModel;
        }

        @Override
        public void onRelationError(int code, String msg) {

        }

    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Scroll events can arrive before onViewHidden has found the refresh layout.
            if (pullRefresh == null) {
                return;
            }
            // Pull-to-refresh is enabled only when the list cannot scroll further up. This is
            // rechecked at each scroll state change.
            pullRefresh.setPullRefreshEnable(!recyclerView.canScrollVertically(-1));
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private Activity getActivity() {
        // Activity behind this view's context, used for dialogs, navigation and building the
        // header views and adapters.
        return ContextActivityKt.findFragmentActivity(getContext());
    }
}
