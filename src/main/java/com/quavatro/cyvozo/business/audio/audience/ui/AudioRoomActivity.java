/*
 * Shows one audio room at a time inside a vertical ViewPager whose pages are empty placeholders,
 * and moves a single room container, holding one AudioRoomFragment, onto whichever page settles.
 * onCreate reads the starting room from the intent's "bundle_extra"/"live_info" parcel and seeds
 * liveList and liveIds with it. When the entry source allows sliding, it then fetches recommended
 * rooms that are appended to that list. When a new page comes to rest, the page transformer picks
 * the matching room and turns off scrolling, and checkLockRoom asks the server whether a password
 * is needed. The answer leads either to showLockedRoom or to showRoomPage, which enters the room
 * and attaches the container. EventBus events switch rooms, update backgrounds and react to
 * network and app-state changes.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.concurrent.task.CancellableTask;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseActivity;
import com.quavatro.cyvozo.business.audio.club.AudioClubState;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.lock.LockRoomModel;
import com.quavatro.cyvozo.business.audio.lock.pojo.GetRoomPsw;
import com.quavatro.cyvozo.business.audio.slideview.ui.view.RoomFlowDispatchView;
import com.quavatro.cyvozo.business.audio.util.BackgroundUtils;
import com.quavatro.cyvozo.business.room.SlipManager;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.event.RoomBgData;
import com.quavatro.cyvozo.business.room.manager.LiveSlipNetManager;
import com.quavatro.cyvozo.business.room.model.RoomSlipModel;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.widget.VerticalViewPager;
import com.quavatro.cyvozo.event.AppStatusEvent;
import com.quavatro.cyvozo.event.EmptyEvent;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.event.LiveModelWrapper;
import com.quavatro.cyvozo.mechanism.event.Toggle;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.log.LiveTracker;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMsgDismissEvent;
import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import com.quavatro.cyvozo.user.skill.widget.VoicePlayer;
import com.quavatro.cyvozo.view.FloatingViewManager;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.zego.ZegoKeeper;
import com.opensource.svgaplayer.SVGAImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.functions.Func1;

@ActivityConfig(enabled = true)
public class AudioRoomActivity extends AudioRoomBaseActivity {
    /**
     * Static, so it is shared by every instance; it is passed to refreshRoom each time a model is
     * applied while the room is ready.
     */
    public static boolean isForceEnter = false;
    /**
     * Page that should host roomContainer; the transformer sets it when a page settles, and
     * showRoomPage adds the container to it, so it must be set before that call.
     */
    FrameLayout currentPageLayout;
    LiveParcelableParam liveParam;
    private Bundle extraBundle;
    private FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    private RoomFlowDispatchView flowDispatchView;
    private VerticalViewPager viewPager;
    private RoomPagerAdapter pagerAdapter;
    /**
     * Created once with the activity and reused for every room the user slides through; onDestroy
     * nulls it, which is why most uses are null-checked.
     */
    private AudioRoomFragment audioFragment = AudioRoomFragment.newInstance();
    /**
     * roomContainer is inflated without a parent so it can be detached from one page and added to
     * another; fragmentContainer inside it is the slot the fragment is added to.
     */
    private FrameLayout roomContainer, fragmentContainer;
    private LiveModel liveModel;
    /**
     * Starts as the intent's room, but updateLiveModel overwrites it with every model applied, and
     * onSaveInstanceState saves whatever it holds last.
     */
    private LiveModel initialModel;
    /**
     * Ensures the fragment transaction runs only on the first settle; later settles reuse the
     * attached fragment.
     */
    private boolean hasAddedFragment = false;
    /**
     * Together with basePosition this shifts page indexes into list indexes. Both start at 0 and
     * nothing in this class changes them, so page N maps to list entry N modulo the list size.
     */
    private int pageOffset = 0;
    /**
     * Until enterRoom or showLockedRoom sets this, updateLiveModel only records the model and does
     * not call refreshRoom.
     */
    private boolean isRoomReady = false;
    private View roomAllView;
    // 当前选中的页面的position
    private int currentPosition = -1;
    // 当前选中的页面对应的数据的position
    private int dataPosition = -1;
    // 实际提交到UI上的数据的对应position
    private int committedPosition = -1;
    private int basePosition = 0;
    /**
     * Cancelled and replaced with null when a model with pub_stat 0 is applied; onDestroy cancels
     * it if it is still present.
     */
    private CancellableTask requestTask = new CancellableTask();
    /**
     * Remembers that a disconnect was seen, so the "connected" toast and club-link refresh happen
     * only on a real reconnection.
     */
    private boolean isNetworkLost = false;
    /**
     * Previous pager scroll state, compared with the new one to detect the start of a drag from
     * rest.
     */
    private int scrollState = 0;
    /**
     * Time the current room was entered, in milliseconds; the transformer turns the difference
     * into whole seconds when reporting that the room was left.
     */
    private long enterTime;
    /**
     * When true, enableScrollIfAllowed does nothing; enterRoom and showLockedRoom both reset it to
     * false.
     */
    private boolean isScrollLocked = false;
    // for slip start
    private ArrayList<LiveModel> liveList = new ArrayList<LiveModel>();
    /**
     * Holds the recommendation requests so onDestroy can clear them together.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Mirrors the server's has_next flag; once false, requestHallRec returns at once, until a room
     * switch sets it back to true.
     */
    private boolean hasNext = true;
    /**
     * Ids already in liveList; Set.add returning false is how addRecLives skips duplicates.
     */
    private Set<String> liveIds = new HashSet<>();
    // for slip end
    private boolean isContainerDetached = false;
    /**
     * True while the pager has a non-zero pixel offset, false again once scrolling goes idle.
     */
    public boolean isPageScrolling = false;
    /**
     * Tracks whether roomAllView already has the transparent background, so it is set only once
     * per scroll.
     */
    private boolean isBackgroundSet = false;

    /**
     * Callers must add a "bundle_extra" bundle with a "live_info" parcel, otherwise onCreate
     * finishes the activity at once.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AudioRoomActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_activity_room);
        // Starts the view-time clock for the first room; the floating view is hidden and disabled
        // while this screen is in front.
        enterTime = System.currentTimeMillis();
        hideFloatingView();
        FloatingViewManager.getInstance().setEnabled(false);
        PublicMessageManager.getInstance().canReceiveGift = true;
        Intent intent = getIntent();
        if (intent != null) {
            this.extraBundle = intent.getBundleExtra("bundle_extra");
            // With no bundle or no usable model there is nothing to show, so the activity finishes
            // before any view is set up.
            if (extraBundle == null) {
                finish();
                return;
            }
            LiveParcelableParam liveParam = extraBundle.getParcelable("live_info");
            this.liveParam = liveParam;
            if (liveParam != null) {
                this.liveModel = this.initialModel = liveParam.toLiveModel();
            }
            if (this.liveModel == null) {
                finish();
                return;
            }
        }
        // 设置界面
        initViews();
        registerEventBus();
        // isRoomReady is still false here, so this only records the model and, for pub_stat 0,
        // turns off scrolling; the fragment is not refreshed.
        updateLiveModel(liveModel);
        AppLogger.info("enter from: " + initialModel.fromEntity.getSourceName() + "," + initialModel.fromEntity.getSourceMap());
        // 设置公共数据
        RoomManager.ins().from = initialModel.fromEntity;
        RoomManager.ins().fromUid = initialModel.fromUid;
        if (extraBundle != null) {
            // Tells the fragment, through its arguments, that it should not scroll on its own; the
            // activity's pager owns vertical sliding.
            extraBundle.putBoolean("CAN_SCROLL", false);
        }
        if (audioFragment != null) {
            audioFragment.restoreArguments(extraBundle);
        }
        if (ChannelConfig.isTestServer()) {
            ZegoKeeper.setZegoTestEnv(true);
        }
        // 开始记录SDK日志
        VideoManager.startSDKLog();
        // init for slip
        liveIds.add(liveModel.id);
        liveList.add(liveModel);
        pagerAdapter.notifyDataSetChanged();
        // Passes the current room id, so a successful reply can turn on scrolling and show the
        // slide-up guide.
        requestRecIfNeeded();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        flowDispatchView = findViewById(R.id.room_flow_dispatch_container);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // Opening the right-hand drawer hides the fragment's bottom bar and asks the flow view to
        // load; closing it shows the bar again.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (audioFragment != null) {
                    audioFragment.setBottomVisible(false);
                }
                if (flowDispatchView != null) {
                    flowDispatchView.requestFlow();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (audioFragment != null) {
                    audioFragment.setBottomVisible(true);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // 第一个是根布局，第二个是容器
        roomAllView = findViewById(R.id.room_all);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent so the transformer and showRoomPage can add it to whichever page
        // is current.
        roomContainer = (FrameLayout) inflater.inflate(R.layout.audio_room_container, null);
        fragmentContainer = roomContainer.findViewById(R.id.fragment_container);
        initViewPager();
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.vertical_viewpager);
        // Keeps one page on each side alive so neighbour backgrounds are ready before the user
        // slides; scrolling stays off until there is more than one room.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCanScroll(false);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private int lastId;

            @Override
            public void transformPage(View page, float position) {
                // Page ids equal adapter positions (set in instantiateItem), so the id is compared
                // directly with currentPosition.
                lastId = page.getId();
                // A page moving off to one side that is not the selected page loses the room
                // container, unless it has already been detached.
                if (position < 0 && lastId != currentPosition && !isContainerDetached) {
                    // 此为滑走的item
                    AppLogger.error("AudioRoomActivity transformPage-position < 0");
                    removeRoomContainer((FrameLayout) page);
                } else if (position == 0.0f) {
                    if (committedPosition == currentPosition) {
                        // 如果这个房间的view已经显示过就不用再显示了
                        return;
                    }
                    // 此为停留在当前的item
                    committedPosition = currentPosition;
                    currentPageLayout = (FrameLayout) page;
                    // First settle after launch: the intent's room is shown directly by adding the
                    // fragment and container, without a lock check.
                    if (!hasAddedFragment && fragmentContainer != null && fragmentManager != null) {
                        // 如果当前还没有加载过audio fragment，则加载
                        // 把fragment添加到activity上
                        fragmentManager.beginTransaction().add(fragmentContainer.getId(), audioFragment).commitAllowingStateLoss();
                        hasAddedFragment = true;
                        if (roomContainer.getParent() != null && roomContainer.getParent() instanceof ViewGroup) {
                            removeRoomContainer((ViewGroup) roomContainer.getParent());
                        }
                        // 把audio 房间容器呈现在某一个item上，如果item页面发生了变化，则会被remove
                        currentPageLayout.addView(roomContainer);
                        committedPosition = currentPosition;
                        isContainerDetached = false;
                        return;
                    }
                    // 检测数据是否为空
                    if (CollectionUtils.isEmpty(liveList)) {
                        return;
                    }
                    AppLogger.error("AudioRoomActivity transformPage-data is not empty");
                    // Reports leaving the previous room with whole seconds spent; for example,
                    // 95,400 ms since enterTime gives 95.
                    if (liveModel != null && liveModel.creator != null) {
                        if (enterTime > 0) {
                            LiveTracker.trackViewQuit(liveModel.id, liveModel.creator.id, (System.currentTimeMillis() - enterTime) / 1000, RoomManager.ins().from.getTracker(), liveModel.token);
                        } else {
                            LiveTracker.trackViewQuit(liveModel.id, liveModel.creator.id, 0L, RoomManager.ins().from.getTracker(), liveModel.token);
                        }
                    }
                    if (dataPosition != -1) {
                        // Wraps the data index so the 10000-page adapter cycles through the list;
                        // with 5 rooms, data position 12 selects entry 2.
                        liveModel = liveList.get(dataPosition % liveList.size());
                    } else {
                        liveModel = liveList.get(0);
                    }
                    if (liveModel == null || liveModel.creator == null) return;
                    // 发送事件，关闭消息弹窗
                    AppLogger.info("AudioRoom - RoomMsgPopDismissEvent()");
                    EventBus.getDefault().post(new RoomMsgDismissEvent());
                    if (audioFragment != null) {
                        audioFragment.cancelSlipUpGuide();
                    }
                    SlipManager.getInstance().recordSlipAnimShown();
                    // Sliding is turned off until checkLockRoom's answer decides whether to show
                    // the room, the lock screen, or re-enable scrolling.
                    disableScroll();
                    checkLockRoom();
                } else if (position > 0 && lastId != currentPosition && !isContainerDetached) {
                    // 离开界面就要把房间的容器移出view
                    AppLogger.error("AudioRoomActivity transformPage-position > 0");
                    removeRoomContainer((FrameLayout) page);
                }
            }
        });
        pagerAdapter = new RoomPagerAdapter();
        // The adapter starts at page 0 with currentPosition 0 and committedPosition -1, so the
        // first settle at offset 0 passes the "already shown" guard.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(0);
        viewPager.setCurrentItem(0, false);
        currentPosition = 0;
    }

    /**
     * Detaches the shared container from the given page and marks it detached; a failure is only
     * logged, and the flag is then left unchanged.
     */
    private void removeRoomContainer(ViewGroup viewGroup) {
        try {
            viewGroup.removeView(roomContainer);
            isContainerDetached = true;
            AppLogger.error("AudioRoomActivity removeRoomContainer-viewGroup:" + viewGroup);
        } catch (Exception e) {
            AppLogger.info(e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the last applied model under the same "live_info" key the intent uses.
        outState.putParcelable("live_info", new LiveParcelableParam(initialModel));
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks for more rooms only near the end of what is loaded, using dataPosition modulo 10. With
     * 2 rooms it triggers at offset 1. With 6 rooms it triggers at offset 4. With 10 or more it
     * triggers at offsets 8, 18, 28 and so on. The request carries an empty id, so its reply does
     * not run the scroll-enabling step in requestHallRec.
     */
    private void requestRecData() {
        if (!hasNext) return;
        if (CollectionUtils.isEmpty(liveList)) return;
        boolean isCan = false;
        int offset = dataPosition % 10;
        if (liveList.size() <= 2) {
            isCan = offset == liveList.size() - 1;
        } else {
            if (liveList.size() >= 10) {
                isCan = offset == 8;
            } else {
                isCan = offset == liveList.size() - 2;
            }
        }
        AppLogger.error("reqRecData-isCan:" + isCan);
        if (!isCan) return;
        requestHallRec("");
    }

    /**
     * Draws the background for the page whose id is currentItem. The list index is (currentItem -
     * basePosition + pageOffset) modulo the size; for example, page 7 with 3 rooms gives entry 1.
     * A negative item is rejected, which covers the currentItem - 1 call on page 0.
     */
    private void setAnchorAvatar(int currentItem) {
        if (CollectionUtils.isEmpty(liveList)) return;
        if (viewPager == null) return;
        if (currentItem < 0) return;
        View view = viewPager.findViewById(currentItem);
        if (view == null) return;
        SVGAImageView bgDynamicImg = view.findViewById(R.id.bg_dy_img);
        SafetySimpleDraweeView bgImg = view.findViewById(R.id.bg_img);
        if (bgImg == null || bgDynamicImg == null) return;
        LiveModel liveModel = liveList.get((currentItem - basePosition + pageOffset) % liveList.size());
        if (liveModel == null || liveModel.creator == null) return;
        AppLogger.error("setAnchorAvatar-position:" + currentItem + "-url:" + (liveModel.bg == null ? "" : liveModel.bg.getBgPic()));
        if (liveModel.bg != null) {
            BackgroundUtils.INSTANCE.setRoomBackground(bgDynamicImg, bgImg, liveModel.bg);
        } else {
            bgDynamicImg.setVisibility(View.GONE);
            bgImg.setVisibility(View.VISIBLE);
            bgImg.setActualImageResource(R.drawable.audio_bg);
        }
    }

    /**
     * Replaces the current page's static background with the lock image; it does nothing if that
     * page or its image view cannot be found.
     */
    private void showLockBackground() {
        if (viewPager == null) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < 0) {
            return;
        }
        View view = viewPager.findViewById(currentItem);
        if (view == null) {
            return;
        }
        SafetySimpleDraweeView backgroundImg = view.findViewById(R.id.bg_img);
        if (backgroundImg == null) {
            return;
        }
        backgroundImg.setImageResource(R.drawable.slip_lock_bg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the global share client so share flows started from the room can
        // complete.
        ShareClients.getGlobalShareClient().onActivityResult(this, requestCode, resultCode, data);
    }

    private void registerEventBus() {
        // The isRegistered check prevents a second register call for this activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives the fragment its arguments again before the framework restores state; any exception is
     * only printed.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            audioFragment.restoreArguments(extraBundle);
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each applied model becomes initialModel. A pub_stat of 0 cancels and drops requestTask and
     * turns off scrolling. The fragment is refreshed only after a room has been entered.
     */
    private void updateLiveModel(LiveModel model) {
        if (model == null) return;
        initialModel = model;
        boolean isDynamic = model.pub_stat == 0;
        if (isDynamic) {
            if (requestTask != null) {
                requestTask.cancel();
            }
            requestTask = null;
            disableScroll();
        }
        if (isRoomReady) {
            if (audioFragment != null) {
                audioFragment.refreshRoom(model, isForceEnter);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle bundle = intent.getBundleExtra("bundle_extra");
        if (bundle != null) {
            LiveModel model = null;
            LiveParcelableParam liveParam = bundle.getParcelable("live_info");
            if (liveParam != null) {
                model = liveParam.toLiveModel();
            }
            // A bundle without a usable model leaves the current room untouched.
            if (model == null) return;
            String roomId = ClubManager.getInstance().getRoomId();
            // Re-entering the room already held by ClubManager keeps the current session; only an
            // entry from the activity-room source shows a toast.
            if (!TextUtils.isEmpty(roomId) && roomId.equals(model.id)) {
                if (FromRegistry.INSTANCE.getActivityRoom().getSourceName().equalsIgnoreCase(model.fromEntity.getSourceName())) {
                    ToastUtils.show("你已处在活动房间");
                }
                AppLogger.info("onNewIntent", "超快速进入当前悬浮窗的直播间-roomId：" + roomId + "-from：" + model.fromEntity.getSourceName());
            } else {
                // Any other room is switched through the event bus; this activity's own
                // LiveModelWrapper handler receives it and resets the room list.
                EventBus.getDefault().post(new LiveModelWrapper(model.channel_id, model));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Gift messages are accepted only while the screen is in front; onResume turns this back
        // on.
        PublicMessageManager.getInstance().canReceiveGift = false;

        if (canShowFloating()) {
            // canShowFloating always returns true, so the floating view is shown whenever the
            // manager is enabled, before the manager's own showFloatingView call.
            restoreFloatingView();
        }
        FloatingViewManager.getInstance().showFloatingView();
        VoicePlayer.getInstance(this).stop();
    }

    private void restoreFloatingView() {
        if (FloatingViewManager.getInstance().isEnabled()) {
            showFloatingView();
        }
    }

    /**
     * Always true, so every check on it in onPause and onResume passes.
     */
    private boolean canShowFloating() {
        return true;
    }

    private void hideFloatingWindow() {
        hideFloatingView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PublicMessageManager.getInstance().canReceiveGift = true;
        if (canShowFloating()) {
            hideFloatingWindow();
        }
    }

    /**
     * Leaves the room and releases the media SDK only when the floating view is disabled; with it
     * enabled, the room keeps running outside this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        if (audioFragment != null) {
            if (!FloatingViewManager.getInstance().isEnabled()) {
                audioFragment.exitRoom();
            }
        }
        if (audioFragment != null) {
            audioFragment.releaseClubLink();
        }
        audioFragment = null;
        subscriptions.clear();
        PublicMessageManager.getInstance().canReceiveGift = false;
        RoomMsgTimerManager.getInstance().cancelSchedule();
        // Must run after the EventBus unregistration and room exit above; mHandler callbacks are
        // then removed so the delayed drawer close cannot run on a destroyed screen.
        DMGT.startIfNotAlive(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (requestTask != null) {
            requestTask.cancel();
        }
        if (roomAllView != null) {
            // 手动清除背景
            roomAllView.setBackgroundResource(0);
        }
        VideoManager.stopSDKLog();
        if (!FloatingViewManager.getInstance().isEnabled()) {
            // 悬浮窗显示的时候不要releaseSDK
            ZegoKeeper.releaseZegoSDK();
        }
        // The early returns here end onDestroy, so they must stay after all cleanup; the leave
        // report is sent only when a floating view remains and the room has a creator.
        if (FloatingViewManager.getInstance().isEnabled()) {
            if (liveModel == null) return;
            if (liveModel.creator == null) return;
            UmengEventReporter.reportLeaveRoomFromBack("" + liveModel.show_id);
            AppLogger.info("FloatingView", "FloatingView is show！");
            AppLogger.info("FloatingView", "showId:" + liveModel.show_id);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the in-room flag on RoomManager as soon as finishing starts, then applies a fade
        // transition.
        RoomManager.ins().isInRoom = false;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void initLayout() {
        // Entries whose source equals the no-transition entry open with the empty animation; all
        // others slide in from the right.
        if (!this.isEntryFromOther()) {
            this.overridePendingTransition(R.anim.empyt_anim, R.anim.empyt_anim);
        } else {
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
        }
    }

    /**
     * Network toggle: going offline sets isNetworkLost and toasts. Coming back toasts and
     * refreshes the club link only if a loss was recorded earlier.
     */
    public void onEventMainThread(Toggle toggle) {
        if (toggle.isEnabled()) {
            if (isNetworkLost) {
                ToastUtils.show("网络已连接");
                isNetworkLost = false;
                if (audioFragment != null) {
                    audioFragment.refreshClubLink();
                }
            }
        } else {
            isNetworkLost = true;
            ToastUtils.show("无网络连接，请检查网络设置");
        }
    }

    /**
     * Exits the current room, unless the activity is already finishing.
     */
    public void onEventMainThread(EmptyEvent event) {
        if (event == null) return;
        if (isFinishing()) {
            return;
        }
        if (audioFragment != null) {
            audioFragment.exitRoom();
        }
    }

    public void onEventMainThread(AppStatusEvent event) {
        if (event == null) return;
        // Passes the app's foreground state on to ClubManager.
        ClubManager.getInstance().setAppForeground(event.isForeground());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: the fragment handles it when present, otherwise the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (audioFragment != null) {
                audioFragment.onBackPressed();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets per-room state before switching. Gift reception is turned off during the reset and on
     * again after it. Pk data, RoomManager run data, the drawer and the fragment's club link are
     * cleared, and ClubManager is released. isRoomReady is set before updateLiveModel so the
     * fragment is refreshed with the new model.
     */
    private void enterRoom(LiveModel liveModel) {
        RoomPkManager.getInstance().clearRankModel();
        PublicMessageManager.getInstance().canReceiveGift = false;
        enterTime = System.currentTimeMillis();
        RoomManager.ins().clearRunData();
        closeDrawer();
        if (audioFragment != null) {
            audioFragment.resetEnterTime();
            audioFragment.releaseClubLinkOnly();
            audioFragment.playSpineEffect();
        }
        ClubManager.getInstance().release();
        if (ChannelConfig.isTestServer()) {
            ZegoKeeper.setZegoTestEnv(true);
        }
        PublicMessageManager.getInstance().canReceiveGift = true;
        isRoomReady = true;
        isScrollLocked = false;
        if (liveModel != null) {
            updateLiveModel(liveModel);
        }
    }

    private void enableScrollIfAllowed() {
        if (isScrollLocked) return;
        // Scrolling stays off while the club is in state two or scrolling is locked.
        if (viewPager != null && !AudioClubState.getInstance().isStateTwo()) {
            viewPager.setCanScroll(true);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffsetPixels != 0) {
                isPageScrolling = true;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // 设置当前选中的页面，同时对应设置数据position
            AppLogger.info("AudioRoomActivity onPageSelected-position:" + position);
            if (CollectionUtils.isEmpty(liveList)) return;
            currentPosition = position;
            // Converts the page into a data index; with both offsets at 0 it equals the page
            // position.
            dataPosition = currentPosition + pageOffset - basePosition;
            int currentItem = viewPager.getCurrentItem();
            // 更新背景头像
            setAnchorAvatar(currentItem - 1);
            setAnchorAvatar(currentItem + 1);
            requestRecData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only a drag that starts from rest shows the gift-wall loading state, not a drag that
            // continues from settling.
            if (state == ViewPager.SCROLL_STATE_DRAGGING && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                if (audioFragment != null) {
                    audioFragment.showGiftWallLoading();
                }
            }
            // At rest, scrolling is re-evaluated: off in club state two, otherwise on when sliding
            // is allowed and there is more than one room.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                isPageScrolling = false;
                if (AudioClubState.getInstance().isStateTwo()) {
                    disableScroll();
                } else {
                    enableScrollIfMultiple();
                }
            }
            scrollState = state;
            if (roomAllView == null) {
                return;
            }
            // The root background turns transparent once per slide; at rest only the flag is
            // cleared, and the transparent background stays.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // 当前停留状态变化到拖拽滑动状态
                    if (!isBackgroundSet) {
                        roomAllView.setBackgroundResource(R.drawable.transparent_drawable);
                        isBackgroundSet = true;
                    }
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // 滑动停止状态
                    if (isBackgroundSet) {
                        isBackgroundSet = false;
                    }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    // 松手自动缓慢滑动的状态
                    if (!isBackgroundSet) {
                        roomAllView.setBackgroundResource(R.drawable.transparent_drawable);
                        isBackgroundSet = true;
                    }
                    break;
            }
        }
    }

    /**
     * Public so the fragment or other callers can stop sliding.
     */
    public void disableScroll() {
        if (viewPager != null) {
            viewPager.setCanScroll(false);
        }
    }

    private class RoomPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        RoomPagerAdapter() {
            inflater = LayoutInflater.from(AudioRoomActivity.this);
        }

        @Override
        public int getCount() {
            // With rooms loaded, 10000 pages act as an almost endless list that setAnchorAvatar
            // and the transformer wrap with modulo; an empty list still gives one page.
            if (CollectionUtils.isEmpty(liveList)) return 1;
            return 10000;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            AppLogger.info("AudioRoomActivity destroyItem-position:" + position);
            if (object instanceof View) {
                // Views are looked up by id, which instantiateItem set to the position.
                container.removeView(viewPager.findViewById(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppLogger.info("AudioRoomActivity instantiateItem-position:" + position);
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.room_item_audio, null);
            // The page id is its position; setAnchorAvatar, destroyItem and the transformer all
            // rely on this to find pages.
            layout.setId(position);
            container.addView(layout);
            setAnchorAvatar(position);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Switches to a room sent over the event bus. The room list is reset to that single room, and
     * the pager goes back to page 0.
     */
    public void onEventMainThread(LiveModelWrapper changeRoomEvent) {
        if (changeRoomEvent == null) return;
        LiveModel liveModel = changeRoomEvent.model;
        if (liveModel == null) return;
        if (liveModel.fromEntity == null) {
            return;
        }
        if (liveList != null) {
            liveList.clear();
        }
        if (liveIds != null) {
            liveIds.clear();
        }
        liveList.add(liveModel);
        liveIds.add(liveModel.id);
        this.liveModel = liveModel;
        AppLogger.info("AudioRoomActivity","ChangeRoomEvent():" + viewPager.getCurrentItem() + " " + !SlipManager.getInstance().isSlipEnabled(liveModel.fromEntity
                .getSourceName()));
        // Already on page 0, the transformer's "already shown" guard would skip the new room, so
        // it is entered directly; otherwise moving to page 0 runs the settle-and-lock-check path.
        if (viewPager.getCurrentItem() == 0) {
            enterRoom(liveModel);
        } else {
            viewPager.setCurrentItem(0, false);
        }
        setAnchorAvatar(viewPager.getCurrentItem());
        // Sources that allow sliding reset hasNext and fetch recommendations around the new room;
        // other sources keep scrolling off.
        boolean isCanSlip = SlipManager.getInstance().isSlipEnabled(liveModel.fromEntity.getSourceName());
        if (!isCanSlip) {
            disableScroll();
        } else {
            hasNext = true;
            requestRecIfNeeded();
        }
        // Room creation is reported only for newly created rooms; entry is reported for every
        // switch.
        if (liveModel.first_create) {
            UmengEventReporter.reportCreateRoom("" + liveModel.show_id, liveModel.fromEntity.getUmeng());
        }
        UmengEventReporter.reportEnterRoom("" + liveModel.show_id, liveModel.fromEntity.getUmeng());
    }

    public void onEventMainThread(RoomBgData bgData) {
        // Background updates are applied only when they carry info, a key, and a key equal to the
        // current room's id.
        if (bgData == null || bgData.bgInfo == null || TextUtils.isEmpty(bgData.bgKey)) {
            return;
        }
        if (liveModel == null) {
            return;
        }
        if (!bgData.bgKey.equals(liveModel.id)) {
            return;
        }
        updateRoomBackground(bgData.bgInfo);
    }

    /**
     * Stores the new background on the list entry for the current page (same modulo mapping as
     * setAnchorAvatar), then redraws that page.
     */
    private void updateRoomBackground(RoomBgInfo bgInfo) {
        if (viewPager == null || bgInfo == null) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        LiveModel liveModel = liveList.get((currentItem - basePosition + pageOffset) % liveList.size());
        if (liveModel == null) {
            return;
        }
        liveModel.bg = bgInfo;
        setAnchorAvatar(currentItem);
    }

    /**
     * Returns false only when the intent's entry source equals the no-transition entry; any
     * missing bundle, parcel or source counts as coming from elsewhere.
     */
    private boolean isEntryFromOther() {
        Intent intent = getIntent();
        if (intent == null) {
            return true;
        }
        Bundle bundle = intent.getBundleExtra("bundle_extra");
        if (bundle == null) {
            return true;
        }
        LiveParcelableParam liveParam = bundle.getParcelable("live_info");
        if (liveParam == null) {
            return true;
        }
        FromEntity fromEntity = liveParam.fromEntity;
        if (fromEntity == null || (!fromEntity.equals(FromRegistry.INSTANCE.getNoTransition()))) {
            return true;
        }
        return false;
    }

    /**
     * Fetches recommendations around the current room only when its source allows sliding.
     */
    private void requestRecIfNeeded() {
        if (liveModel == null || liveModel.fromEntity == null) return;
        String from = liveModel.fromEntity.getSourceName();
        AppLogger.error("doRecReqByNeed-from:" + from);
        boolean isCanSlip = SlipManager.getInstance().isSlipEnabled(from);
        if (!isCanSlip) return;
        requestHallRec(liveModel.id);
    }

    /**
     * Loads recommended rooms on the main thread and drops empty replies. New rooms are appended
     * and hasNext is stored. For a request tied to a room id that leaves more than one room,
     * scrolling is allowed, the slide-up guide is requested and the next page's background is
     * drawn. Errors go to DefaultSubscriber.
     */
    private void requestHallRec(final String liveId) {
        if (!hasNext) return;
        AppLogger.error("doHallRecRequest-liveId:" + liveId);
        subscriptions.add(LiveSlipNetManager.loadSlip(liveId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).filter(new Func1<RoomSlipModel, Boolean>() {
            @Override
            public Boolean call(RoomSlipModel roomSlipModel) {
                return roomSlipModel != null && roomSlipModel.data != null;
            }
        }).doOnNext(new Action1<RoomSlipModel>() {
            @Override
            public void call(RoomSlipModel model) {
                AppLogger.info(SafeJsonUtils.toJson(model.data.roomlist));
                addRecLives(model.data.roomlist, liveId);
                hasNext = model.data.has_next;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new Action1<RoomSlipModel>() {
            @Override
            public void call(RoomSlipModel model) {
                if (!TextUtils.isEmpty(liveId) && liveList.size() > 1) {
                    enableScrollIfAllowed();
                    if (audioFragment != null) {
                        audioFragment.requestSlipUpGuide();
                    }
                    if (viewPager != null) {
                        setAnchorAvatar(viewPager.getCurrentItem() + 1);
                    }
                }
            }
        }).subscribe(new DefaultSubscriber("AudioRoomActivity-doHallRecRequest-req error!")));
    }

    /**
     * Appends rooms in server order, skipping nulls and ids already present; each new entry is
     * tagged with the slip source so later checks treat it as reached by sliding.
     */
    private void addRecLives(List<LiveModel> data, String liveId) {
        if (CollectionUtils.isEmpty(data)) return;
        for (int i = 0; i < data.size(); i++) {
            LiveModel model = data.get(i);
            if (model == null) continue;
            boolean isAdded = liveIds.add(model.id);
            if (isAdded) {
                model.fromEntity = FromRegistry.INSTANCE.getSlip();
                liveList.add(model);
            }
        }
    }

    /**
     * Turns on scrolling only when the current room's source allows sliding and at least two rooms
     * are loaded.
     */
    public void enableScrollIfMultiple() {
        if (!SlipManager.getInstance().isSlipEnabled(liveModel.fromEntity.getSourceName())) {
            return;
        }
        if (liveList.size() <= 1) {
            return;
        }
        enableScrollIfAllowed();
    }

    /**
     * Asks the server for this user's password state for the current room; the result goes to
     * onCheckLockSuccess or onCheckLockError.
     */
    private void checkLockRoom() {
        if (liveModel == null) {
            return;
        }
        AppLogger.info("AudioRoomActivity", "checkIfLockRoom():" + liveModel.id);
        LockRoomModel.getRoomPsw(UserManager.getInstance().getUid(), liveModel.id, null)
                .subscribe(response -> onCheckLockSuccess(response), error -> onCheckLockError(error));
    }

    private void onCheckLockSuccess(ModelResponseHandler response) {
        AppLogger.info("AudioRoomActivity", "checkIfLockRoom(): success." + response);
        if (response == null || response.getModel() == null) {
            return;
        }
        GetRoomPsw getRoomPsw = (GetRoomPsw) response.getModel();
        // A failed reply shows the server's error message and stops here, with no room entered.
        if (!getRoomPsw.isSuccess()) {
            ToastUtils.show(getRoomPsw.error_msg);
            return;
        }
        if (getRoomPsw.hasPsw()) {
            // A room that needs a password is shown as locked. The shared container is detached,
            // the lock background is drawn and the position is committed. Scrolling is allowed so
            // the user can slide away.
            if (getRoomPsw.needPsw()) {
                //need reset the current page.
                if (roomContainer.getParent() != null && roomContainer.getParent() instanceof ViewGroup) {
                    removeRoomContainer((ViewGroup) roomContainer.getParent());
                }
                showLockedRoom();
                showLockBackground();
                committedPosition = currentPosition;
                isContainerDetached = false;
                enableScrollIfAllowed();
            } else {
                showRoomPage();
            }
        } else {
            showRoomPage();
        }
    }

    /**
     * Scrolling was turned off when the page settled, so a failed check turns it on again (if
     * allowed) to keep the user from being stuck.
     */
    private void onCheckLockError(Throwable error) {
        AppLogger.info("AudioRoomActivity", "checkIfLockRoom(): failed." + error.getMessage());
        enableScrollIfAllowed();
    }

    /**
     * Enters the room, then moves the shared container onto the settled page and commits the
     * position. Scrolling is re-enabled when possible, and entry and view tracking are reported
     * with the slip tracker.
     */
    private void showRoomPage() {
        enterRoom(liveModel);
        if (audioFragment != null) {
            audioFragment.initRoomViews();
        }
        if (roomContainer.getParent() != null && roomContainer.getParent() instanceof ViewGroup) {
            removeRoomContainer((ViewGroup) roomContainer.getParent());
        }
        currentPageLayout.addView(roomContainer);
        committedPosition = currentPosition;
        isContainerDetached = false;
        enableScrollIfMultiple();
        if (liveModel != null) {
            UmengEventReporter.reportEnterRoom("" + liveModel.show_id, liveModel.fromEntity.getUmeng());
            if (liveModel != null && liveModel.creator != null) {
                LiveTracker.trackLiveView(liveModel.id, liveModel.creator.id, FromRegistry.INSTANCE.getSlip().getTracker(), liveModel.live_type, "click",
                    liveModel.show_id + "");
            }
        }
    }

    /**
     * Same reset as enterRoom, plus clearing the ClubManager session, but it does not close the
     * drawer or apply a model; it still marks the room ready and unlocks scrolling.
     */
    private void showLockedRoom() {
        PublicMessageManager.getInstance().canReceiveGift = false;
        enterTime = System.currentTimeMillis();
        RoomManager.ins().clearRunData();
        if (audioFragment != null) {
            audioFragment.resetEnterTime();
            audioFragment.releaseClubLinkOnly();
            audioFragment.playSpineEffect();
        }
        ClubManager.getInstance().release();
        ClubManager.getInstance().clearSession();
        if (ChannelConfig.isTestServer()) {
            ZegoKeeper.setZegoTestEnv(true);
        }
        PublicMessageManager.getInstance().canReceiveGift = true;
        isRoomReady = true;
        isScrollLocked = false;
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Unlike closeDrawerOnly, this also clears the flow view's items.
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        if (flowDispatchView != null) {
            flowDispatchView.clearItems();
        }
    }

    /**
     * Enabling unlocks the right-hand drawer, opens it and closes it again after 2 seconds via
     * mHandler; disabling locks it closed.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (enabled) {
                openDrawer();
                // 2秒后自动收起抽屉
                mHandler.postDelayed(() -> closeDrawerOnly(), 2000L);
            }
        }
    }

    /**
     * Closes the drawer but keeps the flow view's items, as used by the delayed auto-close.
     */
    private void closeDrawerOnly() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
}
