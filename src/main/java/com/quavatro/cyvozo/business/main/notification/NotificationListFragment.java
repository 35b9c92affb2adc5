/*
 * Shows the locally stored interaction notifications in a list. The list is read from
 * NotifyDbManager on an io thread and delivered on the main thread, which toggles the loading,
 * empty and network-error views. A NotificationChangedEvent from EventBus reloads the whole list,
 * and a NetworkChangedEvent refreshes the error banner. Tapping an item marks it read in the
 * database, reports it to the server and sends a click track. A confirmed long press reports the
 * item, deletes it in the background and removes the row at once. Load subscriptions live in a
 * CompositeSubscription from onCreate until onDestroy, and EventBus registration follows view
 * creation and destruction.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;
import com.quavatro.cyvozo.business.main.notification.model.NotificationChangedEvent;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.dialog.DialogHelper;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkChangedEvent;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class NotificationListFragment extends CyvoZoBaseFragment implements NotificationListAdpter.OnItemClickListener, NotificationListAdpter.OnItemLongClickListener {

    protected InkeLoadingView loadingView;
    private GlobalTitleBar titleBar;
    private View networkErrorView;
    protected View emptyView;
    /**
     * Set true when a database load starts and false when its result is shown.
     */
    protected boolean loading;
    private NotificationListAdpter adapter;
    /**
     * Starts true and is cleared by the first result, whether empty or not.
     */
    protected boolean initialLoad = true;
    /**
     * Created in onCreate, so loadNotifications must not run before onCreate.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    private RecyclerView recyclerView;
    private View rootView;

    private ImageView moreButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a fragment whose view is recreated reuses it and skips
        // initViews, including the initial query.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dynamic_notifiy_fragment_layout, container, false);
            initViews();
        }
        // onCreateView can run again for the same instance, and EventBus rejects a second
        // registration of the same subscriber.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        return rootView;
    }


    private void initViews() {
        titleBar = (GlobalTitleBar) rootView.findViewById(R.id.titlebar);
        titleBar.setTitle("互动通知");
        // The back action casts the context to CyvoZoBaseActivity, so the fragment must be hosted
        // by one.
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                ((CyvoZoBaseActivity) (getContext())).finish();
            }

        });
        titleBar.setStyle(2);
        moreButton = new ImageView(getContext());
        moreButton.setImageResource(R.drawable.dynamic_notifiy_more_bg);
        moreButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleBar.setSubView(moreButton);
        loadingView = (InkeLoadingView) rootView.findViewById(R.id.inke_loading);
        networkErrorView = rootView.findViewById(R.id.network_error);
        emptyView = rootView.findViewById(R.id.list_emptyview);
        emptyView.setVisibility(View.GONE);

        this.recyclerView = (RecyclerView) rootView.findViewById(com.wellara.chorus.R.id.recyclerView);
        // Item changes do not alter the RecyclerView's own size, so it need not re-measure itself
        // on each change.
        this.recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);

        // Stays visible until showNotifications hides it when the first query result arrives.
        loadingView.show();
        updateNetworkState();
        loadNotifications();
    }

    public void loadNotifications() {
        loading = true;
        // The query runs on the io scheduler, but the result must arrive on the main thread
        // because showNotifications touches views. The emitted Object is cast to a list of
        // DynamicNotifyDaoModel, so any other type fails inside call. Each call adds one more
        // subscription, which is held until onDestroy.
        Subscription subscription = NotifyDbManager.getInstance().queryAll()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        showNotifications((List<DynamicNotifyDaoModel>) o);
                    }
                });
        subscriptions.add(subscription);
    }

    public void showNotifications(List<DynamicNotifyDaoModel> list) {
        loadingView.hide();
        loading = false;
        // The adapter is only created for a non-empty result, so an empty first load just shows
        // emptyView, while a later empty load also clears existing rows.
        if (CollectionUtils.isEmpty(list)) {
            if (adapter != null) {
                adapter.clearAll();
            }
            initialLoad = false;
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        initialLoad = false;
        // initAdapter is a no-op after the first time; setItems then replaces the rows, and
        // notifyDataSetChanged redraws them all.
        initAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }


    /**
     * Lazily builds the adapter once. It starts with an empty list, is attached to the
     * RecyclerView, and routes clicks and long clicks back to this fragment.
     */
    protected void initAdapter() {
        if (adapter == null) {
            adapter = new NotificationListAdpter(this.getContext());
            adapter.setItems(new ArrayList());
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(this);
            adapter.setItemLongClickListener(this);
        }
    }

    private void updateNetworkState() {
        // Network modes other than these two leave the banner as it is.
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            if (networkErrorView.getVisibility() == View.GONE) {
                networkErrorView.setVisibility(View.VISIBLE);
            }
        } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Posted after mark-as-read and delete, and re-reads every stored notification, replacing the
     * adapter's items.
     */
    public void onEventMainThread(NotificationChangedEvent event) {
        loadNotifications();
    }


    public void onEventMainThread(NetworkChangedEvent event) {
        updateNetworkState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view registers again.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }



    @Override
    public void onItemClick(View view, DynamicNotifyDaoModel dataModel, int type, boolean isShowDetail) {
        //标记为已读
        dataModel.setRead_count(dataModel.getTotal_count());
        // Setting the read count equal to the total count makes the item count as fully read. The
        // redraw below shows this before the database write finishes.
        markAsRead(dataModel);
        adapter.notifyDataSetChanged();

        //发送统计数据
        TrackMessClick mc = new TrackMessClick();
        mc.type = dataModel.getNotify_type();
        Trackers.sendTrackData(mc);
    }

    private void markAsRead(final DynamicNotifyDaoModel model) {
        // When the update emits, a second event reloads the list from the stored state.
        NotifyDbManager.getInstance().update(model).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                de.greenrobot.event.EventBus.getDefault().post(new NotificationChangedEvent());
            }
        });

        // Reports the user id, notify type, feed id and total count on io. The response is only
        // passed to the tagged DefaultSubscriber.
        FeedNotifyNetManager.sendFeedReport(UserManager.getInstance().getUid(), model.getNotify_type(), model.getFeed_id(), model.getTotal_count())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new DefaultSubscriber("NotificationListFragment sendFeedReport()"));

        // Posted right away, so a reload can start before the update above has completed.
        de.greenrobot.event.EventBus.getDefault().post(new NotificationChangedEvent());
    }


    /**
     * 长按删除消息
     *
     * @param dataModel
     */
    @Override
    public void onItemLongClick(final int position, final DynamicNotifyDaoModel dataModel) {


        // Cancel only dismisses the dialog, and nothing is changed unless the user confirms.
        DialogHelper.showTwoButtonDialog(getContext(), getString(R.string.str_delete_title),
                getString(R.string.str_common_cancel),
                getString(R.string.str_common_sure), new InkeDialogTwoButton.ButtonClickListener() {
                    @Override
                    public void onCancel(InkeDialogTwoButton inkeDialogTwoButton) {
                        inkeDialogTwoButton.dismiss();

                    }

                    @Override
                    public void onConfirm(InkeDialogTwoButton inkeDialogTwoButton) {

                        // Confirming a delete sends the same report as marking the item read.
                        FeedNotifyNetManager.sendFeedReport(UserManager.getInstance().getUid(), dataModel.getNotify_type(), dataModel.getFeed_id(), dataModel.getTotal_count())
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .subscribe(new DefaultSubscriber("NotificationListFragment sendFeedReport()"));

                        // A fresh io worker runs the delete and the event post off the main
                        // thread. It unsubscribes itself after its single task.
                        final rx.Scheduler.Worker worker = rx.schedulers.Schedulers.io().createWorker();
                        worker.schedule(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                NotifyDbManager.getInstance().deleteById(dataModel.getId()).subscribe(new DefaultSubscriber("NotificationListFragment deleteMsg"));
                                // Posted from the io thread, but onEventMainThread handlers still
                                // receive it on the main thread.
                                de.greenrobot.event.EventBus.getDefault().post(new NotificationChangedEvent());
                                worker.unsubscribe();
                            }
                        });
                        // The row is removed immediately at the long-pressed position, before the
                        // background delete. The empty view then follows the remaining count, for
                        // example showing once the last row is removed.
                        adapter.removeItem(position);
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        inkeDialogTwoButton.dismiss();

                    }
                }
        );
    }
}
