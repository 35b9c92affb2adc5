/*
 * Shows the hall of rooms as a pull-to-refresh list driven by HomeHallPresenter, whose results
 * arrive in showHallData, appendHallData, onRoomsUpdated and onRoomCreated. Scrolling to the
 * bottom requests the next page at presenter.offset, guarded by two flags: loadingMore records
 * whether the server reported more pages and hasMore marks a page request in flight. Once
 * scrolling settles, the visible rows are tracked and a timer refreshes those rooms every minute.
 * onResume checks the clipboard for a share code, and a one-minute heartbeat and an EventBus
 * subscription run until onDestroy.
 */
package com.wellara.chorus.ktv.hall.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.dialog.TwoButtonDialog;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.event.room.RoomEvent;
import com.wellara.chorus.ktv.hall.HallEvent;
import com.wellara.chorus.ktv.hall.HomeHallView;
import com.wellara.chorus.ktv.hall.KTVHallRefreshHeaderView;
import com.wellara.chorus.ktv.hall.PullToRefresh;
import com.wellara.chorus.ktv.hall.adapter.HomeHallAdapter;
import com.wellara.chorus.ktv.hall.entity.HomeHallCreateEntity;
import com.wellara.chorus.ktv.hall.entity.HomeHallEntity;
import com.wellara.chorus.ktv.hall.presenter.CreateRoomSubscriber;
import com.wellara.chorus.ktv.hall.presenter.HomeHallPresenter;
import com.wellara.chorus.ktv.hall.presenter.LoadMoreSubscriber;
import com.wellara.chorus.ktv.hall.presenter.VisibleLoadSubscriber;
import com.wellara.chorus.ktv.home.HomeActivity;
import com.wellara.chorus.ktv.home.entity.AnalysisWordEntity;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.login.http.UserInfoApi;
import com.wellara.chorus.ktv.login.model.UserResultModel;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.navigation.ActivityNavigator;
import com.wellara.chorus.navigation.LoginNavigator;
import com.wellara.chorus.track.codegen2.TrackHallPage;
import com.wellara.chorus.track.codegen2.TrackHallRefresh;
import com.wellara.chorus.track.codegen2.TrackHallRoomShow;
import com.wellara.chorus.track.codegen2.TrackHallUc;
import com.wellara.chorus.track.codegen2.TrackSharePwd;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.DeviceUtils;
import com.wellara.chorus.utils.ToastUtil;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * <p>首页KTV房间大厅
 */

public class HomeHallActivity extends BaseNotFixBatteryActivity implements View.OnClickListener, HomeHallAdapter.OnItemClickListener, HomeHallView.Callback {

    private PullToRefresh refreshLayout;
    private FlingSpeedRecycleView recyclerView;
    private HomeHallAdapter adapter;
    private SafeLinearLayoutManager layoutManager;

    private HomeHallPresenter presenter;

    private View emptyView;
    private TextView emptyText;
    private ImageView personButton;
    private ImageView goButton;
    /**
     * Set true when a next-page request is sent and back to false by showHallData and
     * appendHallData, so repeated bottom scrolls do not send duplicate requests.
     */
    private boolean hasMore;
    /**
     * True only when the last response had has_more == 1; while false a bottom scroll requests
     * nothing.
     */
    private boolean loadingMore;

    private ClipboardManager clipboard;

    /**
     * Kept so onDestroy can unsubscribe the heartbeat.
     */
    private Subscription heartbeatSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_hall);
        overridePendingTransition(R.anim.empyt_anim, R.anim.empyt_anim);
        initView();
    }

    private void initView() {
        emptyView = findViewById(R.id.emptyView);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        personButton = (ImageView) findViewById(R.id.iv_person);
        personButton.setOnClickListener(this);
        goButton = (ImageView) findViewById(R.id.iv_go);
        goButton.setOnClickListener(this);

        layoutManager = new SafeLinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.mRecyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);// 可以提高RecyclerView的性能
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HomeHallDecoration(this));
        // Zero change duration and no change animations let notifyItemRangeChanged from the minute
        // refresh rebind rows in place without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 是否触发了底部加载更多条件
                boolean bottom = newState == RecyclerView.SCROLL_STATE_IDLE
                        && recyclerView.getAdapter() != null
                        && ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;
                // Bottom means scrolling stopped with the last adapter item visible, e.g. 20 items
                // and last visible position 19.
                if (bottom) {
                    // A page is requested only if the server reported more and none is pending; an
                    // empty list also stops it.
                    if (loadingMore && !hasMore) {
                        if (adapter == null || CollectionUtils.isEmpty(adapter.getItems())) {
                            return;
                        }
                        // Set before the request so further idle events at the bottom are ignored
                        // until the page arrives.
                        hasMore = true;
                        presenter.model.requestHallPage(presenter.offset)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new LoadMoreSubscriber(presenter, "HomeHallPresenter -> reqMorePage"));
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This is the only place that enables the timer's visible-room refresh, so the
                    // timer does nothing until scrolling has settled once.
                    visibleCheckEnabled = true;
                    // 设置只有当滑动停住时才开始实时的看见的Topic更新
                    TrackHallRoomShow show = new TrackHallRoomShow();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    // -1 means no rows are laid out, so nothing is tracked.
                    if (-1 == first || -1 == last) return;

                    List<HomeHallEntity.Data> list = adapter.getItems();
                    if (CollectionUtils.isEmpty(list)) {
                        return;
                    }

                    List<TrackHallRoomShow.Info> infos = new ArrayList<>();
                    // Only adapter indices inside first..last are reported, e.g. first 3 and last
                    // 6 give four entries with pos 3 to 6; a null item ends the loop early.
                    for (int i = 0; i < list.size(); i++) {
                        if (i >= first && i <= last) {
                            if (null == list.get(i)) {
                                break;
                            }
                            TrackHallRoomShow.Info info = new TrackHallRoomShow.Info();
                            info.live_id = list.get(i).room_id;
                            // creator and song may be absent; their fields then stay unset in the
                            // event.
                            if (null != list.get(i).creator) {
                                info.live_uid = String.valueOf(list.get(i).creator.id);
                            }
                            if (list.get(i).song != null) {
                                info.play_song_id = list.get(i).song.id;
                            }

                            info.pos = String.valueOf(i);
                            info.title = list.get(i).name;
                            info.token = list.get(i).token;
                            infos.add(info);
                        }
                    }
                    show.infos = infos;
                    AutoTrack.getInstance().track(show, "hall_room_show", "action");
                } else {
                    // 设置滑动则停止实时Topic更新
                    visibleCheckEnabled = false;
                }
            }
        });

        // 下拉刷新
        KTVHallRefreshHeaderView header = new KTVHallRefreshHeaderView(this);
        refreshLayout = (PullToRefresh) findViewById(R.id.mPullRefreshView);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only when the list cannot scroll further up, i.e. it
                // shows its top.
                return !recyclerView.canScrollVertically(-1);
            }

            @Override
            public final void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refresh();
                TrackHallRefresh refresh = new TrackHallRefresh();
                AutoTrack.getInstance().track(refresh, "hall_refresh", "visit");
            }
        });

        presenter = new HomeHallPresenter(this);
        // The first page is requested as soon as the presenter exists.
        presenter.refresh();

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // User info is fetched only for a logged-in user with a nonzero uid; on success
        // userInfoCallback saves the returned user.
        if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUid() != 0) {
            // userInfoCallback is a field initialized at construction, so it is already set when
            // onCreate runs.
            HttpCallback<JsonHttpResponse<UserResultModel>> callback = userInfoCallback;
            UserInfoApi.UserInfoReqParam param = new UserInfoApi.UserInfoReqParam();
            param.id = UserManager.getInstance().getUid();
            param.with_album = true;
            param.aggs = "";
            JsonHttpResponse<UserResultModel> response = new JsonHttpResponse<>(UserResultModel.class);
            (callback == null ? ApiRequest.request(param, response, new UserInfoApi.UserInfoCallback())
                    : ApiRequest.request(param, response, callback)).subscribe();
        }

        // The timer is created once; the visible-room task first runs after 1 s and then every 60
        // s on the timer's own thread.
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(visibleRoomTask, 1000 * 1, 1000 * 60);

        // 定时发送心跳
        heartbeatSubscription = Observable.interval(1, TimeUnit.MINUTES, rx.schedulers.Schedulers.computation())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Logger.d("heart", "------" + aLong);
                        DeviceUtils.update();
                    }
                });

        // Registration lets onEventMainThread receive RoomEvent on the main thread; the HallEvent
        // is posted only after this activity is registered.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new HallEvent());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_go:
                // Taps that ClickUtils.isFastClick flags are dropped, so quick repeats do not send
                // several create requests.
                if (ClickUtils.isFastClick(view)) {
                    return;
                }

                // The create response is observed on the main thread and handed to
                // CreateRoomSubscriber.
                presenter.model.requestCreateRoom()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CreateRoomSubscriber(presenter, "HomeHallPresenter -> reqCreateRoom"));
                break;
            case R.id.iv_person:
                Intent intent = new Intent(this, HomeActivity.class);
                ActivityNavigator.start(this, intent);
                TrackHallUc uc = new TrackHallUc();
                AutoTrack.getInstance().track(uc, "hall_uc", "click");
                break;
            // The empty view doubles as a retry button for both the no-network and no-rooms
            // states.
            case R.id.emptyView:
                presenter.refresh();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reads the first clip's text; with no clip or no text this chain throws, the catch
            // skips both the lookup and the clipboard overwrite, and the page visit is still
            // tracked.
            String keyword = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                HttpCallback<JsonHttpResponse<AnalysisWordEntity>> callback = new HttpCallback<JsonHttpResponse<AnalysisWordEntity>>() {
                    @Override
                    public void onSuccess(JsonHttpResponse<AnalysisWordEntity> response) {
                        AnalysisWordEntity entity = response.getResult();
                        // A share code that resolves to a room opens it with source share; the
                        // share_pwd event is tracked on every successful reply, resolved or not.
                        if (entity.data != null && entity.data.info != null) {
                            // 分享码进入直播间
                            LoginNavigator.enterRoom(HomeHallActivity.this, entity.data.info, "share");
                        }
                        TrackSharePwd pwd = new TrackSharePwd();
                        AutoTrack.getInstance().track(pwd, "share_pwd", "action");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                };
                NetManager.AnalysisWordParam param = new NetManager.AnalysisWordParam();
                param.text = keyword;
                param.type = 1;
                ApiRequest.request(param, new JsonHttpResponse<AnalysisWordEntity>(AnalysisWordEntity.class), callback).subscribe();
            }
            // Overwriting the clip means the same text is not sent again on the next resume, since
            // empty text skips the lookup.
            ClipData data = ClipData.newPlainText("Label", "");
            clipboard.setPrimaryClip(data);
        } catch (Exception e) {
        }
        TrackHallPage page = new TrackHallPage();
        AutoTrack.getInstance().track(page, "hall_page", "visit");
    }

    @Override
    public void showHallData(HomeHallEntity entity) {
        // 结束下拉刷新，未达到最短加载时间则延迟结束
        PtrFrameLayout layout = refreshLayout;
        // Ends the pull animation and clears both paging flags first, so a failed or empty
        // response also stops load-more.
        layout.refreshComplete();
        hasMore = false;
        loadingMore = false;
        // A null entity is treated as a network failure: the empty view shows only when nothing is
        // listed, otherwise the old rows stay visible.
        if (entity == null) {
            ToastUtil.show("当前网络不可用");
            if (adapter == null || adapter.getItemCount() <= 0) {
                recyclerView.setVisibility(View.GONE);
                emptyText.setText("当前网络不可用，点击刷新");
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            return;
        }

        // An empty page shows the no-rooms prompt; the adapter keeps its old items hidden behind
        // it.
        if (CollectionUtils.isEmpty(entity.data)) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setText("暂无房间，快去创建吧！");
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // 是否还有更多的数据
        loadingMore = entity.has_more == 1;

        // The adapter is created and attached once, on the first non-empty page; later refreshes
        // replace its items wholesale.
        if (adapter == null) {
            adapter = new HomeHallAdapter(this);
            adapter.setItems(new ArrayList<HomeHallEntity.Data>());
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
        adapter.setItems(entity.data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendHallData(HomeHallEntity entity) {
        // Clears the in-flight flag and takes has_more before the empty check, so an empty page
        // still releases the request guard.
        hasMore = false;
        loadingMore = entity.has_more == 1;
        if (CollectionUtils.isEmpty(entity.data)) {
            return;
        }

        List<HomeHallEntity.Data> listAdapter = adapter.getItems();
        List<HomeHallEntity.Data> data = entity.data;

        if (CollectionUtils.isEmpty(listAdapter) || CollectionUtils.isEmpty(data)) {
            return;
        }

        // Drops from the new page every room whose room_id is already listed, empty ids never
        // matching; e.g. list A,B and page B,C appends only C. entity.data itself is modified.
        List<HomeHallEntity.Data> removeList = new ArrayList<>();

        for (int i = 0; i < listAdapter.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (!TextUtils.isEmpty(listAdapter.get(i).room_id)
                        && !TextUtils.isEmpty(data.get(j).room_id)
                        && listAdapter.get(i).room_id.equals(data.get(j).room_id)) {
                    removeList.add(data.get(j));
                }
            }
        }

        entity.data.removeAll(removeList);
        adapter.addItems(entity.data);
    }

    /**
     * 更新房间
     *
     * @param entity
     */
    @Override
    public void onRoomsUpdated(HomeHallEntity entity, int start, int end) {
        // Replaces listed rooms with their fresh copies by matching room_id, then redraws
        // positions start..end, e.g. start 2 and end 5 notify four rows from 2.
        List<HomeHallEntity.Data> listAdapter = adapter.getItems();
        List<HomeHallEntity.Data> data = entity.data;

        if (CollectionUtils.isEmpty(listAdapter) || CollectionUtils.isEmpty(data)) {
            return;
        }

        for (int i = 0; i < listAdapter.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (data.get(j) == null || listAdapter.get(i) == null) {
                    continue;
                }

                // The pair is skipped when either room_id is empty.
                if (!TextUtils.isEmpty(listAdapter.get(i).room_id) == false
                        || !TextUtils.isEmpty(data.get(j).room_id) == false) {
                    continue;
                }
                if (listAdapter.get(i).room_id.equals(data.get(j).room_id)) {
                    // Only the slot at index i is swapped, so the list keeps its order and size.
                    listAdapter.set(i, data.get(j));
                }
            }
        }

        adapter.notifyItemRangeChanged(start, end - start + 1);
    }

    /**
     * 房间创建回调函数
     *
     * @param entity
     */
    @Override
    public void onRoomCreated(final HomeHallCreateEntity entity) {
        // Null means the request failed; a response without data or room is ignored without a
        // message.
        if (entity == null) {
            ToastUtil.show("当前网络不可用");
            return;
        }

        if (null == entity.data || null == entity.data.room) {
            return;
        }

        if (entity.data.type == 2) {// 如果type==2，先提示是否进入已创建的房间
            final TwoButtonDialog dialog = new TwoButtonDialog(this, "您已创建一个房间是否直接进入？");
            dialog.setRobMikeClickListener(new TwoButtonDialog.RobMikeClickListener() {
                @Override
                public void onConfirm() {

                    // Confirm builds a LiveModel from the existing room and enters it with source
                    // hall; cancel only closes the dialog.
                    HomeHallCreateEntity.Room room = entity.data.room;
                    LiveModel liveModel = new LiveModel();
                    liveModel.room_id = room.room_id;
                    liveModel.name = room.name;
                    liveModel.status = room.status;
                    liveModel.slot = room.slot;
                    liveModel.creator = room.creator;
                    liveModel.live_type = room.live_type;
                    liveModel.stream_addr = room.stream_addr;
                    LoginNavigator.enterRoom(HomeHallActivity.this, liveModel, "hall");
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // A newly created room is entered at once, without a prompt.
            HomeHallCreateEntity.Room room = entity.data.room;
            LiveModel liveModel = new LiveModel();
            liveModel.room_id = room.room_id;
            liveModel.name = room.name;
            liveModel.status = room.status;
            liveModel.slot = room.slot;
            liveModel.creator = room.creator;
            liveModel.live_type = room.live_type;
            liveModel.stream_addr = room.stream_addr;
            LoginNavigator.enterRoom(HomeHallActivity.this, liveModel, "hall");
        }
    }


    @Override
    public void onItemClick(HomeHallEntity.Data data) {
        // Only the room's connection fields are copied into the LiveModel; song, audience and
        // token are not passed on.
        LiveModel liveModel = new LiveModel();
        liveModel.room_id = data.room_id;
        liveModel.name = data.name;
        liveModel.status = data.status;
        liveModel.slot = data.slot;
        liveModel.creator = data.creator;
        liveModel.live_type = data.live_type;
        liveModel.stream_addr = data.stream_addr;
        LoginNavigator.enterRoom(HomeHallActivity.this, liveModel, "hall");
    }

    // 用户信息回调
    private HttpCallback<JsonHttpResponse<UserResultModel>> userInfoCallback = new HttpCallback<JsonHttpResponse<UserResultModel>>() {
        @Override
        public void onSuccess(JsonHttpResponse<UserResultModel> response) {
            // Only a non-null user is saved; failures are ignored.
            if (response == null || response.getResult() == null) {
                return;
            }

            UserResultModel model = response.getResult();
            if (model != null && model.user != null) {
                UserManager.getInstance().saveUser(model.user);
            }
        }

        @Override
        public void onFail(int code, String msg) {
        }
    };

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long currentTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back within 2000 ms of the last toast finishes the activity; e.g. presses at 0 and
            // 1500 ms close it, at 0 and 2500 ms the second press shows the toast again. Back is
            // always consumed.
            if (currentTime - lastBackPressTime < 2000) {
                finish();
            } else {
                ToastUtil.show("再次点击，返回桌面");
                lastBackPressTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class HomeHallDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        HomeHallDecoration(Context context) {
            // Each row gets a top gap of twice 5 dp, i.e. 10 dp.
            spacing = DensityUtil.dp2px(context, 5.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (adapter == null) {
                return;
            }
            // Views with no adapter position report -1 and get no gap.
            int position = parent.getChildAdapterPosition(view);
            if (position >= 0 && position <= adapter.getItemCount()) {
                outRect.top = spacing * 2;
            }
        }
    }

    /**
     * 每隔60s，刷新当前可见的房间
     */
    private Timer timer;
    /**
     * Written by the scroll listener on the main thread and read by visibleRoomTask on the timer
     * thread.
     */
    private boolean visibleCheckEnabled = false;
    private TimerTask visibleRoomTask = new TimerTask() {
        @Override
        public void run() {
            // Does nothing until a scroll has settled, and is off again while the list is moving.
            if (visibleCheckEnabled) {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                if (-1 == first || -1 == last) return;

                List<HomeHallEntity.Data> list = adapter.getItems();
                if (CollectionUtils.isEmpty(list)) {
                    return;
                }
                // Collects the room ids of the visible rows, e.g. first 0 and last 3 send four
                // ids; first and last are passed on with the request.
                List<String> topics = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (i >= first && i <= last) {
                        topics.add(list.get(i).room_id);
                    }
                }

                if (!CollectionUtils.isEmpty(topics)) {
                    presenter.model.requestRoomDetails(topics)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new VisibleLoadSubscriber(presenter, "HomeHallPresenter -> reqMorePage", first, last));
                }
            }
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the timer stops further visible-room refreshes once the window is detached.
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the heartbeat and EventBus delivery so neither keeps running after the activity is
        // destroyed.
        if (null != heartbeatSubscription
                && !heartbeatSubscription.isUnsubscribed()) {
            heartbeatSubscription.unsubscribe();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到房间事件后刷新大厅
     *
     * @param entity - 房间事件
     */
    public void onEventMainThread(RoomEvent entity) {
        // Any RoomEvent triggers a full refresh through presenter.refresh.
        if (presenter != null) {
            presenter.refresh();
        }
    }
}
