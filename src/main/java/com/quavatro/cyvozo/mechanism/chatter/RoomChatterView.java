/*
 * Shows a room's public chat as a bottom-anchored RecyclerView, with a banner strip above it that
 * animates open and closed. Incoming messages from EventBus and from the Dispatcher's PK system
 * stream pass through showPublicMessage, which drops any whose liveId is not the current one.
 * Ordinary messages are offered to pendingQueue, while follow hints become a timed footer that is
 * later committed as a normal row. A periodic poll task on the computation scheduler posts a flush
 * to the main handler; if auto scroll is off, that flush shows an unread count instead of moving
 * messages. Banner pages come from MxDataPresenter through onData. Attach and detach start and
 * stop the EventBus registration, the timer, the presenter and the Dispatcher subscription.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.util.DensityUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.MainHandler;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.audio.audience.ui.view.IAudioRoomChatContainerView;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.MxManager;
import com.quavatro.cyvozo.business.room.dispatcher.Dispatcher;
import com.quavatro.cyvozo.business.room.dispatcher.IMsgModel;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkSysModel;
import com.quavatro.cyvozo.business.room.presenter.MxDataPresenter;
import com.quavatro.cyvozo.business.room.presenter.service.MxDataCallback;
import com.quavatro.cyvozo.business.room.ui.state.StateSignal;
import com.quavatro.cyvozo.business.room.ui.view.MXBannerView;
import com.quavatro.cyvozo.business.room.ui.view.MxSlideContainerView;
import com.quavatro.cyvozo.business.room.ui.view.PublicMessageTipView;
import com.quavatro.cyvozo.common.widget.ScreenUtil;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

/**
 * Chat list for a room, with a marquee banner above it. New messages wait in pendingQueue and move
 * into messages only when flushQueue runs with auto scroll on, or when a StateSignal
 * arrives.
 */
public class RoomChatterView extends FrameLayout implements IAudioRoomChatContainerView, MxDataCallback {
    // MxDataCallback
    @Override
    public void onData(MxDataModel.Data data) {
        // Nothing happens while the banner switch is off, before the banner view exists, or for a
        // null page.
        if (!MxManager.getInstance().isSwitchOn()
                || bannerView == null
                || data == null) {
            return;
        }

        // A non-empty page expands the banner and passes it only the items without a reply,
        // scrolled at the speed given in data.standard.
        if (data.data != null && data.data.size() != 0) {
            showBanner();
            // 过滤已回复的内容
            List<MxDataModel.MxInfo> buffer = new ArrayList<>();
            for (MxDataModel.MxInfo info : data.data) {
                if (!info.has_reply) {
                    buffer.add(info);
                }
            }
            //设置跑马灯速度
            bannerView.setBannerScrollSpeed(data.standard);
            bannerView.setBanners(buffer);
        } else {
            // An empty page asks again only if the presenter already holds a non-empty offset, the
            // returned offset differs from it, and the banner still shows items; the new offset is
            // stored first so the request moves on. Every other empty page collapses the banner.
            if (!roomPresenter.offset.isEmpty()
                    && !roomPresenter.offset.equals(data.offset)
                    && !bannerView.getData().isEmpty()) {
                roomPresenter.offset = data.offset;
                getMXData();
            } else {
                hideBanner();
            }
        }
    }

    private MxDataPresenter roomPresenter;
    private MXBannerView bannerView;

    private Subscription messageSubscription;

    /**
     * Period of the poll timer in milliseconds; startTimer also passes 1000 ms as its first delay
     * argument.
     */
    private int refreshIntervalMs = 1000;
    private String liveId;

    private RecyclerView messageList;
    private RoomChatterViewAdapter messageAdapter;
    private PublicMessageTipView tipView;

    private RoomChatterFooterView footerView;

    private ScrollSpeedLinearLayoutManger layoutManager;
    private String type;

    /**
     * This initializer runs after super() returns, so getResources() is usable here; onMeasure
     * uses the value as an AT_MOST height cap.
     */
    private int maxHeight = (int) getResources().getDimension(R.dimen.dimens_dip_50);
    // True if auto scroll to the bottom of the list, false otherwise.
    private boolean autoScroll = true;

    // 慎用 indexOf remove get add 操作，会触发全量数据的 indexOf
    private final List<PublicMessage> messages = Collections.synchronizedList(new LinkedList<>());
    /**
     * Concurrent because messages are offered from event callbacks and its size is checked on the
     * timer's thread, while draining happens on the main thread.
     */
    private final ConcurrentLinkedQueue<PublicMessage> pendingQueue = new ConcurrentLinkedQueue<>();

    /**
     * Sent to the parent on every touch event in dispatchTouchEvent.
     */
    private boolean disallowIntercept = true;

    private boolean forceRefresh = false;
    private Subscription timerSubscription;

    public RoomChatterView(Context context, String type) {
        super(context);
        this.type = type;
        // setup reads type for the left padding, so it must be assigned first; the other
        // constructors leave type null and always get the 5 dp left padding.
        this.setup(context);
    }

    public RoomChatterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setup(context);
    }

    public RoomChatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

    public RoomChatterView(Context context) {
        super(context);
        this.setup(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        updateInterceptFlag(event);
        // The parent is told on each event whether it may intercept, so the flag as it stands
        // after updateInterceptFlag takes effect for that same event.
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        // An exception from child dispatch is logged and the event is reported as not handled,
        // instead of propagating.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(e.getMessage());
            return false;
        }
    }

    /**
     * Once the list and its layout params exist, every event clears the flag. A value from
     * setDisallowInterceptTouchEvent therefore holds only until the next touch event.
     */
    private void updateInterceptFlag(MotionEvent event) {
        if (messageList == null || event == null || messageList.getLayoutParams() == null) {
            return;
        }

        disallowIntercept = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is capped: the child measures with at most maxHeight pixels, and the
        // width spec passes through unchanged.
        final int spec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, spec);
    }

    private void setup(Context context) {
        int padding = (int) AndroidUnit.DP.toPx(5);
        // 左侧留白仅在非 mengxin_slide 时保留
        int leftPadding = !TextUtils.isEmpty(type) && "mengxin_slide".equals(type) ? 0 : padding;
        this.setPadding(leftPadding, 0, padding, 0);
        LayoutInflater.from(context).inflate(R.layout.view_room_chatter, this);

        tipView = findViewById(R.id.room_chatter_tip);
        messageList = findViewById(R.id.room_chatter_recycler_view);
        // List width is the screen width times the shared ratio, plus the 5 dp padding; with a
        // 1080 px screen, a ratio of 0.75 and 15 px padding this gives 825 px.
        messageList.getLayoutParams().width = (int) ((ScreenUtil.getScreenWidth(context) * ChatterSizeRatio.getRatio()) + padding);

        messageList.addOnScrollListener(scrollListener);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setHasFixedSize(true);
        messageList.setNestedScrollingEnabled(false);

        layoutManager = new ScrollSpeedLinearLayoutManger(getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.updateScrollSpeedFromDensity();
        // Stacking from the end keeps a short list pinned to the bottom edge, where new rows
        // appear.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);

        // The list is seeded from the messages ClubManager already holds and trimmed before the
        // adapter is given the same list object.
        messages.clear();
        messages.addAll(ClubManager.getInstance().getMessages());
        trimMessages();
        messageAdapter = new RoomChatterViewAdapter(context);
        messageAdapter.setItems(messages);
        messageList.setAdapter(messageAdapter);
        // With two items or fewer the list already fits, so no scroll is made.
        if (messages.size() > 2) {
            scrollToBottom();
        }

        bannerView = findViewById(R.id.mxBannerView);
        roomPresenter = new MxDataPresenter(this);
        bannerView.setVisibility(MxManager.getInstance().isSwitchOn() ? VISIBLE : GONE);
        // Each banner change asks the presenter for another page, using the offset it currently
        // holds.
        bannerView.setOnMXBannerChangeListener(() -> RoomChatterView.this.getMXData());
        getMXData();
        // onDetachedFromWindow unsubscribes, and onAttachedToWindow subscribes again when the view
        // is attached again.
        subscribeMessages();
    }

    private void subscribeMessages() {
        // Only RoomPkSysModel events are observed; errors go to DefaultSubscriber with the given
        // message.
        messageSubscription = Dispatcher.Companion.getInstance()
                .observe(RoomPkSysModel.class)
                .doOnNext(this::dispatchModel)
                .subscribe(new DefaultSubscriber("subscribe message error."));
    }

    private void unsubscribeMessages() {
        if (messageSubscription != null) {
            messageSubscription.unsubscribe();
        }
    }

    private void dispatchModel(IMsgModel model) {
        if (model instanceof RoomPkSysModel) {
            handlePkSysMessage((RoomPkSysModel) model);
        }
    }

    private void handlePkSysMessage(RoomPkSysModel model) {
        // The message is stamped with the current liveId so showPublicMessage accepts it. If
        // liveId is still null, it is dropped from the list but still stored in ClubManager.
        PublicMessage message = new PublicMessage(this.liveId);
        message.content = model.getContent();
        message.highLight = model.getHighLight();
        message.action = model.getAction();
        message.type = 3;
        message.heartColor = model.parseHeartColor();
        showPublicMessage(message);
        ClubManager.getInstance().addMessage(message);
    }

    private void getMXData() {
        if (roomPresenter != null) {
            roomPresenter.loadData(roomPresenter.offset);
        }
    }

    //显示magix banner
    private void showBanner() {
        // Expands only from a fully collapsed banner, going from 0 to 45 dp over one second;
        // hideBanner mirrors this and acts only when the height is not 0.
        if (bannerView.getLayoutParams().height != 0) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, DensityUtils.dp2px(45));
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(this::expandBannerUpdate);
        valueAnimator.start();
    }

    private void expandBannerUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        bannerView.setLayoutParams(layoutParams);
    }

    //隐藏magix banner
    private void hideBanner() {
        if (bannerView.getLayoutParams().height == 0) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(45), 0);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(this::collapseBannerUpdate);
        valueAnimator.start();
    }

    private void collapseBannerUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        bannerView.setLayoutParams(layoutParams);
    }

    private void startTimer() {
        if (timerSubscription == null) {
            // The null check stops a second timer when the view is attached while one is already
            // running.
            timerSubscription = RxExecutors.Computation.schedulePeriodically(pollTask, 1000, refreshIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    private void stopTimer() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            // Clearing the reference lets the next startTimer create a new timer.
            timerSubscription = null;
        }
    }

    @Override
    public void setSlideEnabled(boolean enable) {
        // Enabling or disabling the slide reuses setChatterVisible, which clears everything when
        // the flag is false.
        setChatterVisible(enable);
    }

    @Override
    public void setOnPageChangeCallback(MxSlideContainerView.PageChangeCallback callback) {

    }

    public void setInnerFadingEdgeLength(int length) {
        if (null != messageList) {
            messageList.setFadingEdgeLength(length);
        }
    }

    @Override
    public void setLiveId(String liveId) {
        this.liveId = liveId;

        // Only an empty list is refilled from ClubManager; the flush is not forced, so it moves
        // the messages only while autoScroll is true.
        if (messages.isEmpty()) {
            pendingQueue.addAll(ClubManager.getInstance().getMessages());
            flushQueue(false);
        }
    }

    @Override
    public void setInnerOnTouchListener(OnTouchListener onTouchListener) {
        if (null != messageList) {
            messageList.setOnTouchListener(onTouchListener);
        }
    }

    @Override
    public void setRoomChatterItemClickListener(RoomChatterViewAdapter.MessageActionListener listener) {
        if (null != messageAdapter) {
            messageAdapter.setMessageActionListener(listener);
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Reaching the bottom turns auto scroll back on and flushes at once. This check runs
            // before the state check below, so a drag that starts at the bottom still ends with
            // autoScroll false.
            if (!recyclerView.canScrollVertically(1)) {
                autoScroll = true;
                flushPending();
            }

            // Each idle state replaces any pending scrollTask, so auto scroll resumes 5 s after
            // the last time scrolling stopped.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                MainHandler.removeCallbacks(scrollTask);
                MainHandler.postDelayed(scrollTask, 5000);
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                autoScroll = false;
            }
        }
    };

    private void scrollToBottom() {
        // It jumps to the last adapter position first and then smooth-scrolls to the same
        // position, so a long gap does not animate through every row.
        int pos = messageAdapter.getItemCount() - 1;
        messageList.scrollToPosition(pos);
        layoutManager.smoothScrollToPosition(messageList, null, pos);
        if (tipView.getVisibility() == VISIBLE) {
            tipView.hide();
        }
    }

    @Override
    public void setChatterVisible(boolean visible) {
        // Auto scroll is held off while the list is cleared and set back to true at the end for
        // both visible and hidden. hintPending is also reset, which again allows a delayed follow
        // hint.
        autoScroll = false;
        hintPending = false;
        if (!visible && messageAdapter != null) {
            // 关闭的时候做点小操作
            MainHandler.removeCallbacks(scrollTask);
            // Any showing footer is committed before the list is cleared, and the timer is stopped
            // for the clear and started again afterwards.
            flushFooter();
            stopTimer();
            // With an empty liveId, showPublicMessage drops every message until setLiveId is
            // called again.
            liveId = "";
            pendingQueue.clear();
            messages.clear();
            messageAdapter.clearAll();
            messageAdapter.release();
            messageAdapter.notifyDataSetChanged();
            startTimer();
        }
        autoScroll = true;
    }

    /**
     * Set when a type 15 message is scheduled and cleared only in setChatterVisible, so further
     * type 15 messages are ignored until then.
     */
    private boolean hintPending; // 是否有延时关注提示正在等待显示

    // 关注提示显示到底部，默认 10s 后隐藏
    private void showFollowHint(PublicMessage message) {
        if (message == null || messageAdapter == null || layoutManager == null) {
            return;
        }

        // A footer still on screen has its timeout cancelled and is committed to the list before
        // the new one shows.
        if (pendingFooterMessage != null) {
            // 尝试重置
            MainHandler.removeCallbacks(footerTask);
            flushFooter();
        }

        // The message is retyped as 52 before it is shown; the single footer view is created once
        // and then reused with new data.
        message.type = 52;
        if (footerView == null) {
            footerView = new RoomChatterFooterView(getContext());
            footerView.setData(message);
        } else {
            footerView.setData(message);
        }
        messageAdapter.setFooterView(footerView);
        scrollToBottom();

        FollowHintModel model = message.followHintModel;
        int time;
        // Recording the message lets flushFooter add it to the list when the timeout fires or when
        // it is replaced.
        pendingFooterMessage = message;

        // The timeout comes from the hint model in seconds, or 10 s if it is missing or not
        // positive; a delayTime of 5 posts footerTask after 5000 ms.
        if (model != null && model.delayTime > 0) {
            time = model.delayTime;
        } else {
            time = 10;
        }

        MainHandler.postDelayed(footerTask, TimeUnit.SECONDS.toMillis(time));
    }

    public void setDisallowInterceptTouchEvent(boolean disallowInterceptTouchEvent) {
        this.disallowIntercept = disallowInterceptTouchEvent;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * flushQueue moves messages only while autoScroll is true. Anything still queued afterwards
     * means the user has scrolled away, and the tip then reports it.
     */
    private void flushPending() {
        flushQueue(false);
        showNewMessageTip();
    }

    private void showNewMessageTip() {
        int count = pendingQueue.size();

        if (count <= 0) {
            return;
        }

        // While the list can still move down, the tip shows how many messages wait. At the bottom,
        // the list scrolls instead and the messages stay queued until the next flush.
        if (messageList.canScrollVertically(1)) { // 向下滚动
            tipView.setUnreadCount(count);
            if (tipView.getVisibility() != VISIBLE) {
                tipView.show();
            }
        } else {
            scrollToBottom(); // 底部
        }
    }

    /**
     * force bypasses the auto scroll check; every caller in this class passes false.
     */
    private void flushQueue(final boolean force) {
        if (force || autoScroll) {
            if (CollectionUtils.isEmpty(pendingQueue)) {
                return;
            }

            int originalSize = messages.size();

            List<PublicMessage> drained = drainQueue();
            messages.addAll(drained);

            trimMessages();

            if (forceRefresh) { // 强制刷新
                messageAdapter.notifyDataSetChanged();
            } else if (originalSize < 5 || pendingFooterMessage != null
                    || messages.size() != originalSize + drained.size()) { // 原有消息少于5条或有底部提示
                // A full refresh is used when fewer than 5 rows existed, a footer is showing, or
                // trimming removed rows. For example, 5999 rows plus 2 drained becomes 3000 after
                // the trim, so 3000 does not equal 6001.
                messageAdapter.notifyDataSetChanged();
            } else {
                RecyclerView.ItemAnimator itemAnimator = messageList.getItemAnimator();
                if (itemAnimator != null) {
                    // Running item animations are ended before the ranged insert. For example, 10
                    // existing rows and 3 drained give notifyItemRangeInserted(10, 3).
                    itemAnimator.endAnimations();
                }
                messageAdapter.notifyItemRangeInserted(originalSize, drained.size());
            }

            scrollToBottom();
        }
    }

    /**
     * Polls until the queue is empty, so a message offered during the drain may be taken in this
     * pass.
     */
    private List<PublicMessage> drainQueue() {
        List<PublicMessage> drained = new ArrayList<>();
        PublicMessage queued;
        while ((queued = pendingQueue.poll()) != null) {
            drained.add(queued);
        }
        return drained;
    }

    private void trimMessages() {
        int count = messages.size();
        AppLogger.info("limitCapital:size = " + count);
        if (count >= 6000) {
            // Only at 6000 rows or more does the list drop its oldest rows down to the newest
            // 3000; for example, 6200 rows loses the first 3200.
            messages.subList(0, count - 3000).clear();
        }
    }

    private PublicMessage pendingFooterMessage;

    private void flushFooter() {
        // The footer view is removed even when no footer message is pending.
        messageAdapter.removeFooterView();

        if (pendingFooterMessage == null) {
            return;
        }

        // The hint message becomes an ordinary row at the end, so it stays in the chat after its
        // footer is gone.
        messages.add(pendingFooterMessage);
        trimMessages();
        messageAdapter.notifyItemInserted(messages.size() - 1);

        if (autoScroll) {
            scrollToBottom();
        }

        pendingFooterMessage = null;
    }

    private final FooterTask footerTask = new FooterTask(RoomChatterView.this);

    private void pollQueue() {
        // Runs on the timer's thread and touches the queue only to check whether it is empty. A
        // non-empty queue posts a new FlushTask to the main thread on each tick.
        if (CollectionUtils.isEmpty(pendingQueue)) {
            return;
        }
        MainHandler.post(new FlushTask(this));
    }

    /**
     * EventBus delivers this on the posting thread; showPublicMessage only queues or posts, so it
     * touches no views here.
     */
    public void onEvent(PublicMessageWrapper messageWrapper) {
        if (messageWrapper == null) {
            return;
        }
        showPublicMessage(messageWrapper.message);
    }

    @Override
    public void showPublicMessage(PublicMessage msg) {
        // A message is dropped if it is null, has no liveId, belongs to another room, or is one of
        // the user's own messages as judged by ClubManager.
        if (msg == null || msg.liveId == null || !msg.liveId.equals(liveId) || ClubManager.getInstance().isSelfMessage(msg)) {
            AppLogger.info("RoomChatterView onNewMessage(PublicMessage) mLiveId=%s, msg.liveId=%s, not equal, return", liveId, msg == null ? null : msg.liveId);
            return;
        }

        // Type 15 is shown as a footer after 3 s, one at a time, and type 58 is posted to the main
        // thread at once. Every other type waits in the queue for the next flush.
        if (msg.type == 15) { // 特殊消息过滤
            if (hintPending) {
                return;
            }
            hintPending = true;
            int delay = 3;
            MainHandler.postDelayed(new DelayedMessageTask(RoomChatterView.this, msg), TimeUnit.SECONDS.toMillis(delay));
        } else if (msg.type == 58) {// 立即展示
            MainHandler.post(new DelayedMessageTask(RoomChatterView.this, msg));
        } else {
            pendingQueue.offer(msg);
        }
    }

    public void onEventMainThread(PublicMessageFlagged event) {
        if (event == null) {
            return;
        }

        if (event.message != null && messageAdapter != null) {
            // The footer timeout is cancelled and the footer removed without being added to the
            // list, and the adapter deletes the flagged message.
            MainHandler.removeCallbacks(footerTask);
            messageAdapter.removeFooterView();
            messageAdapter.removeMessage(event.message);
        }
    }

    public void onEventMainThread(PublicMessageHolder holderEvent) {
        if (holderEvent == null || messages == null || messages.size() <= 0) {
            return;
        }
        // Iterating a synchronized list requires holding its lock. Every message whose sender id
        // equals the event's uid is removed, followed by a full refresh.
        synchronized (messages) {
            Iterator<PublicMessage> iterator = messages.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().fromUser.id == holderEvent.message.uid) {
                    iterator.remove();
                }
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(StateSignal signal) {
        // Unlike flushQueue, this drain ignores autoScroll and always refreshes the whole adapter
        // and scrolls to the bottom.
        if (CollectionUtils.isEmpty(pendingQueue)) {
            return;
        }

        messages.addAll(drainQueue());
        trimMessages();
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private final PollTask pollTask = new PollTask(this);

    /**
     * Each runnable is static and holds the view only weakly, so a callback still queued on
     * MainHandler does not keep a detached view alive; a collected view makes run a no-op.
     */
    private static class ScrollTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        ScrollTask(RoomChatterView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.autoScroll = true;
                view.scrollToBottom();
            }
        }
    }

    private final ScrollTask scrollTask = new ScrollTask(this);

    /**
     * Fires when the footer timeout ends and commits the footer message to the list.
     */
    private static class FooterTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        FooterTask(RoomChatterView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.flushFooter();
            }
        }
    }

    /**
     * Scheduled on the computation scheduler, so it only checks the queue and hands the flush to
     * the main thread.
     */
    private static class PollTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        PollTask(RoomChatterView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.pollQueue();
            }
        }
    }

    /**
     * Posted by pollQueue and run on the main thread, where views and the adapter may be changed.
     */
    private static class FlushTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        FlushTask(RoomChatterView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.flushPending();
            }
        }
    }

    /**
     * The message is held strongly because only the view may be collected; the task runs
     * showFollowHint on the main thread.
     */
    private static class DelayedMessageTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;
        private final PublicMessage message;

        DelayedMessageTask(RoomChatterView view, PublicMessage message) {
            this.viewRef = new WeakReference<>(view);
            this.message = message;
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.showFollowHint(message);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The presenter is dropped here and rebuilt on the next attach.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stopping the timer means no poll posts flushes while the view is off screen; queued
        // messages stay until the next attach.
        stopTimer();
        // 停止请求magix
        if (roomPresenter != null) {
            roomPresenter.unsubscribe();
        }
        roomPresenter = null;
        // 关闭订阅
        unsubscribeMessages();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The check prevents a second registration when the view is attached again. The timer
        // restarts on every attach, and a dropped presenter or subscription is rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // On the first attach setup has already built the presenter and subscription, so both
        // checks are skipped and the data is not loaded twice.
        if (roomPresenter == null) {
            roomPresenter = new MxDataPresenter(this);
            getMXData();
        }
        if (messageSubscription == null || messageSubscription.isUnsubscribed()) {
            subscribeMessages();
        }

        startTimer();
    }
}
