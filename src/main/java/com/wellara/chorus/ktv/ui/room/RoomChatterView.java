/*
 * Collects public chat messages from EventBus into a thread-safe pending queue and moves them one
 * at a time into the list a RecyclerView shows. Attaching registers on EventBus and starts
 * PollChatterTask on a computation scheduler, after 1000 ms and then every refreshFrequency ms.
 * Each poll that finds pending messages posts AppendChatterTask to the main thread, which moves
 * one message, notifies the adapter and scrolls to the bottom. Dragging or settling pauses these
 * appends through autoScrollEnabled, and reaching the bottom or going idle resumes them. Detaching
 * unregisters from EventBus and cancels the polling subscription.
 */
package com.wellara.chorus.ktv.ui.room;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.room.ChatterAdapter;
import com.wellara.chorus.ktv.entity.room.ChatterSource;
import com.wellara.chorus.ktv.entity.room.PublicChatEntity;
import com.wellara.chorus.manager.ScrollSpeedLinearLayoutManger;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.wellara.chorus.utils.MainThreadHandler;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.wellara.chorus.user.UserManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * desc   : 聊天链滚动视图
 */

public class RoomChatterView extends FrameLayout {

    /**
     * Poll period in milliseconds, read only when the subscription is created in
     * onAttachedToWindow, so a new value applies from the next attach after a detach.
     */
    private int refreshFrequency = 50;
    /**
     * Resolved from the 200dip dimension resource when the view is constructed; only stored and
     * returned by the accessors below.
     */
    private int maxHeight = (int) this.getResources().getDimension(R.dimen.dimens_dip_200);
    /**
     * Gate for AppendChatterTask: while false, new messages stay in pendingMessages and the list
     * is not moved under the user's finger.
     */
    private boolean autoScrollEnabled = true;

    /**
     * Passed to the adapter in setup; each message added here is followed by an adapter
     * notification and a scroll to the bottom.
     */
    private final LinkedList<PublicChatEntity> displayedMessages = new LinkedList<>();
    /**
     * Concurrent because onEventMainThread offers on the main thread while PollChatterTask checks
     * emptiness on a computation thread.
     */
    private final ConcurrentLinkedQueue<PublicChatEntity> pendingMessages = new ConcurrentLinkedQueue<>();

    private RecyclerView recyclerView;
    private ScrollSpeedLinearLayoutManger layoutManager;
    private ChatterAdapter adapter;
    private ChatterSource chatterHelper;

    private Subscription subscription;

    /**
     * Recomputed on every touch in dispatchTouchEvent once the recycler has layout params, so the
     * setter's value lasts only until the next touch event.
     */
    private boolean disallowIntercept = true;

    /**
     * When true, every append does a full refresh instead of the animated single-item insert.
     */
    private boolean useNotifyDataSetChanged = false;

    /**
     * Both tasks hold the view weakly, so the handler queue and the periodic schedule do not keep
     * a detached view alive.
     */
    private final ResumeScrollTask resumeScrollTask = new ResumeScrollTask(this);
    private final PollChatterTask pollTask = new PollChatterTask(this);

    /**
     * Reaching the bottom re-enables auto-scroll and appends one pending message at once, using
     * the same notification rules as AppendChatterTask.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // canScrollVertically(1) is false when the list cannot move further down, i.e. the
            // last item is fully in view.
            if (!recyclerView.canScrollVertically(1)) {
                RoomChatterView.this.autoScrollEnabled = true;
                if (RoomChatterView.this.autoScrollEnabled) {
                    if (!CollectionUtils.isEmpty(RoomChatterView.this.pendingMessages)) {
                        int oldCount = displayedMessages.size();
                        displayedMessages.add(pendingMessages.poll());
                        if (useNotifyDataSetChanged) {
                            // notifyDataSetChanged；
                            adapter.notifyDataSetChanged();
                        } else {
                            // Lists with fewer than five items, or any list while chatterHelper is
                            // set, get a full refresh; otherwise the one new row at index oldCount
                            // is inserted with animation, e.g. oldCount 7 inserts position 7,
                            // count 1.
                            if (oldCount < 5) {
                                adapter.notifyDataSetChanged();
                            } else if (RoomChatterView.this.chatterHelper != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // Running item animations are ended first, so the previous insert
                                // snaps to its final state instead of overlapping the new one.
                                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                                if (itemAnimator != null) {
                                    itemAnimator.endAnimations();
                                }
                                adapter.notifyItemRangeInserted(oldCount, 1);
                            }
                        }
                        scrollToBottom();
                    }
                }
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Removing before posting keeps a single pending resume, so each idle state
                // restarts the delay.
                MainThreadHandler.removeCallbacks(resumeScrollTask);
                MainThreadHandler.postDelayed(resumeScrollTask);
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                // Appends stay paused until ResumeScrollTask runs or the list reaches the bottom
                // again.
                autoScrollEnabled = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (recyclerView != null && event != null) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            if (layoutParams != null) {
                // Touches right of the recycler's layout width let the parent intercept; touches
                // inside it keep the gesture for the list, e.g. width 300 px and x 350 lets the
                // parent intercept.
                if (event.getX() > layoutParams.width) {
                    disallowIntercept = false;
                } else {
                    disallowIntercept = true;
                }
            }
        }
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        return super.dispatchTouchEvent(event);
    }

    public void setUseNotifyDataSetChanged(boolean useNotifyDataSetChanged) {
        this.useNotifyDataSetChanged = useNotifyDataSetChanged;
    }

    public RoomChatterView(@NonNull Context context) {
        super(context);
        this.setup(context);
    }

    public RoomChatterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

    public RoomChatterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setup(context);
    }

    private void setup(Context context) {
        // 10dp of horizontal padding, also added to the recycler width below.
        int padding = (int) AndroidUnit.DP.toPx(10);
        this.setPadding(padding, 0, padding, 0);
        LayoutInflater.from(context).inflate(R.layout.room_chatter_view, this);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.room_chatter_recycler_view);
        // Width is the screen width times the configured ratio plus one padding, e.g. 1080 px with
        // a ratio of 0.5 and 30 px padding gives 570 px.
        this.recyclerView.getLayoutParams().width = (int) ((float) DensityUtil.getScreenWidth(context) * RoomChatterConfig.getWidthRatio() + (float) padding);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Puts a 7dp gap above every row.
        this.recyclerView.addItemDecoration(new RoomChatterViewDecoration((int) AndroidUnit.DP.toPx(7)));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);

        // 纵向布局，最新消息显示在最下方
        this.layoutManager = new ScrollSpeedLinearLayoutManger(this.getContext(), 1, false);
        this.layoutManager.setSmoothScrollbarEnabled(true);
        this.layoutManager.setAutoMeasureEnabled(true);
        ScrollSpeedLinearLayoutManger manager = this.layoutManager;
        // Derived from display density, e.g. a density of 3.0 gives 0.6.
        manager.speedFactor = manager.context.getResources().getDisplayMetrics().density * 0.2F;

        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new ChatterAdapter(context);

        this.adapter.setItems(displayedMessages);

        this.recyclerView.setAdapter(this.adapter);
    }

    public void setRefreshFrequency(int refreshFrequency) {
        this.refreshFrequency = refreshFrequency;
    }

    public void setInnerFadingEdgeLength(int length) {
        if (this.recyclerView != null) {
            this.recyclerView.setFadingEdgeLength(length);
        }

    }

    public void setInnerOnTouchListener(View.OnTouchListener listener) {
        if (this.recyclerView != null) {
            this.recyclerView.setOnTouchListener(listener);
        }

    }

    /**
     * Called after every append and when auto-scroll resumes; it jumps first, then asks the layout
     * manager for a smooth scroll to the same position.
     */
    public final void scrollToBottom() {
        int itemCount = this.adapter.getItemCount();
        this.recyclerView.scrollToPosition(itemCount);
        this.layoutManager.smoothScrollToPosition(this.recyclerView, (RecyclerView.State) null, itemCount);
    }

    public void setDisallowInterceptTouchEvent(boolean disallowInterceptTouchEvent) {
        this.disallowIntercept = disallowInterceptTouchEvent;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    /**
     * EventBus delivers this on the main thread; messages with empty text are dropped, and a
     * message is also dropped when it has a sender whose id is the current user's and isSelfSend
     * is 1.
     */
    public void onEventMainThread(PublicChatEntity entity) {
        if (!TextUtils.isEmpty(entity.c) && (entity.from == null || entity.from.id != UserManager.getInstance().getUid() || entity.isSelfSend != 1)) {
            this.pendingMessages.offer(entity);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The isRegistered checks keep repeated attach and detach from registering twice or
        // unregistering an unregistered subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The null check keeps one polling schedule per attach; detach clears the field so the
        // next attach starts a new one.
        if (subscription == null) {
            subscription = RxExecutors.Computation.schedulePeriodically(pollTask, 1000, this.refreshFrequency, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs on the computation scheduler and only inspects the queue; all list and adapter changes
     * happen in AppendChatterTask on the main thread.
     */
    private static final class PollChatterTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        PollChatterTask(RoomChatterView view) {
            this.viewRef = new WeakReference(view);
        }

        public final void run() {
            RoomChatterView view = this.viewRef.get();
            if (view != null) {
                if (!CollectionUtils.isEmpty(view.pendingMessages)) {
                    // Each tick posts one task that moves at most one message, so a 50 ms period
                    // shows at most about 20 messages per second through polling.
                    MainThreadHandler.post((Runnable) (new AppendChatterTask(view)));
                }
            }
        }
    }

    private static final class AppendChatterTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        AppendChatterTask(RoomChatterView view) {
            this.viewRef = new WeakReference(view);
        }

        public final void run() {
            RoomChatterView view = this.viewRef.get();
            if (view != null) {
                // Rechecked on the main thread because the queue may have drained, or the user may
                // have started scrolling, since the poll posted this task.
                if (view.autoScrollEnabled && !CollectionUtils.isEmpty(view.pendingMessages)) {
                    int oldCount = view.displayedMessages.size();
                    view.displayedMessages.add(view.pendingMessages.poll());
                    if (view.useNotifyDataSetChanged) {
                        // notifyDataSetChanged；
                        view.adapter.notifyDataSetChanged();
                    } else {
                        if (oldCount < 5) {
                            view.adapter.notifyDataSetChanged();
                        } else if (view.chatterHelper != null) {
                            view.adapter.notifyDataSetChanged();
                        } else {
                            RecyclerView.ItemAnimator itemAnimator = view.recyclerView.getItemAnimator();
                            if (itemAnimator != null) {
                                itemAnimator.endAnimations();
                            }
                            view.adapter.notifyItemRangeInserted(oldCount, 1);
                        }
                    }
                    view.scrollToBottom();
                }

            }
        }
    }

    /**
     * Posted after the list goes idle; re-enables appends and scrolls to the bottom even if the
     * user stopped partway up.
     */
    private static final class ResumeScrollTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        ResumeScrollTask(RoomChatterView view) {
            this.viewRef = new WeakReference(view);
        }

        public final void run() {
            RoomChatterView view = this.viewRef.get();
            if (view != null) {
                view.autoScrollEnabled = true;
                view.scrollToBottom();
            }
        }
    }
}
