/*
 * Hosts the gift panels in a RelativeLayout. setup builds a top and a bottom panel, and the add
 * methods then attach their views and give the bottom panel's presenter to the shared
 * GiftQueueManager. Once start or resume registers this view for sticky EventBus events, each
 * enter-room event is either posted to the top panel at once or held until
 * onRoomReadyChanged(true). stop and destroy unregister the view and release the panels.
 */
package com.cyvozo.gift.delegate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvozo.gift.R;
import com.cyvozo.gift.common.MainHandler;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.message.BottomPanelView;
import com.cyvozo.gift.message.GiftQueueManager;
import com.cyvozo.gift.message.TopPanelView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.AppLogger;

import de.greenrobot.event.EventBus;

public class CommercialDelegate extends RelativeLayout {

    private TopPanelView topPanel;
    private BottomPanelView bottomPanel;
    private GiftQueueManager queueManager;
    public String roomId;

    /**
     * Starts true, so events that arrive before any onRoomReadyChanged call are shown at once if
     * the top panel already has its view.
     */
    private boolean roomReady = true;
    private EnterRoomEvent pendingEvent = null;


    public CommercialDelegate(Context context) {
        super(context);
    }

    public CommercialDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommercialDelegate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before the add methods, which use topPanel, bottomPanel and queueManager without
     * null checks. Returns this, so calls chain, e.g. setup(...).addTopPanel().addBottomPanel(m).
     */
    public CommercialDelegate setup(GiftQueueManager queueManager, String liveId, UserModel author, UserModel owner, String chatFlag) {
        this.queueManager = queueManager;
        this.roomId = liveId;
        topPanel = new TopPanelView(getContext(), owner, author, liveId);
        bottomPanel = new BottomPanelView(getContext(), chatFlag, author, liveId);
        try {
            this.removeAllViews();
        } catch (Exception e) {
            AppLogger.info(e.getMessage());
        }
        return this;
    }

    /**
     * Does nothing before setup. Otherwise the top panel gets owner as sender and the bottom panel
     * gets author.
     */
    public CommercialDelegate updateUsers(UserModel author, UserModel owner) {
        if (topPanel != null) {
            topPanel.setSender(owner);
        }
        if (bottomPanel != null) {
            bottomPanel.setUser(author);
        }
        return this;
    }

    public GiftQueueManager getQueueManager() {
        return queueManager;
    }

    public CommercialDelegate addTopPanel() {
        // 顶部飘屏
        LayoutParams topLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View view = topPanel.createView();
        if (view != null) {
            addView(view, topLp);
        }

        return this;
    }

    public CommercialDelegate setTopPanelMargin(int offset) {
        if (topPanel != null) {
            topPanel.setVisibility(offset);
        }
        return this;
    }

    public CommercialDelegate addBottomPanel(int marginBottom) {
        LayoutParams bottomLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_dip_5);
        bottomLp.bottomMargin = marginBottom;

        // When the top panel reports -1, no ABOVE rule is added and the bottom view is placed by
        // its margins alone.
        if (topPanel != null && topPanel.getViewId() != -1) {
            bottomLp.addRule(RelativeLayout.ABOVE, topPanel.getViewId());
        }
        ViewGroup bottom = bottomPanel.createContinueGiftView();
        // The presenter is set on the queue manager whether or not the view came back null.
        queueManager.setContinueGiftPresenter(bottomPanel.createContinueGiftPresenter());
        if (bottom != null) {
            addView(bottom, bottomLp);
        }

        return this;
    }

    public CommercialDelegate addBottomPanelDefault() {
        ViewGroup bottom = bottomPanel.createFullScreenView();
        queueManager.setFullScreenPresenter(bottomPanel.getFullScreenPresenter());
        if (bottom != null) {
            addView(bottom);
        }

        return this;
    }

    public void setBottomMargin(int bottomMargin) {
        // Assumes the parent already gave this view RelativeLayout.LayoutParams; null or another
        // type throws before the margin is set.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        setLayoutParams(layoutParams);
    }

    /**
     * 进场特效的消息
     **/
    public void onEventMainThread(final EnterRoomEvent event) {
        // Stored first so the event waits when the panel has no view or the room is not ready.
        // Only one event is held, so a newer one replaces an older waiting one.
        pendingEvent = event;
        AppLogger.debug("tracer--onEventMainThread--EnterRoomEvent:");
        if (topPanel != null && topPanel.hasView() && roomReady) {
            AppLogger.info("tracer--onEventMainThread--EnterRoomEvent:进场特效入队列");
            pendingEvent = null;
            postEnterEvent(event);
        }
    }

    private void postEnterEvent(EnterRoomEvent event) {
        final EnterRoomEvent finalEvent = event;
        // 在主线程派发进场事件
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the sticky copy stops EventBus from delivering the same event again
                // when registerSticky runs in start or resume.
                EventBus.getDefault().removeStickyEvent(finalEvent);
                if (topPanel != null) {
                    topPanel.showEffect(finalEvent);
                }
            }
        });
    }


    /**
     * Sticky registration makes EventBus deliver any stored EnterRoomEvent at once. Differs from
     * start only in calling queueManager.onResume instead of register.
     */
    public void resume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        if (bottomPanel != null) {
            bottomPanel.onResume();
        }
        if (queueManager != null) {
            queueManager.onResume();
        }
    }

    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        if (bottomPanel != null) {
            bottomPanel.onResume();
        }
        if (queueManager != null) {
            queueManager.register();
        }
    }

    /**
     * Unregisters first so no event reaches panels that are being released; the queue manager is
     * only paused.
     */
    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (bottomPanel != null) {
            bottomPanel.onStop();
        }
        if (topPanel != null) {
            topPanel.release();
        }
        if (queueManager != null) {
            queueManager.onPause();
        }
    }

    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (bottomPanel != null) {
            bottomPanel.onDestroy();
        }
        // Fields are nulled after teardown so later lifecycle calls and posted runnables hit their
        // null checks.
        bottomPanel = null;
        if (topPanel != null) {
            topPanel.destroy();
        }
        topPanel = null;
        if (queueManager != null) {
            queueManager.onPause();
        }
        queueManager = null;
        pendingEvent = null;
        try {
            this.removeAllViews();
        } catch (Exception e) {
            AppLogger.info(e.getMessage());
        }
    }

    /**
     * When readiness turns true, the held event is posted without checking canShowEnterEffect().
     * It is cleared from pendingEvent once posted, and a held event is dropped when readiness turns false.
     */
    public void onRoomReadyChanged(boolean doChangeRoomReady) {
        AppLogger.info("tracer--onDoChangeRoomReady--doChangeRoomReady:" + doChangeRoomReady);
        roomReady = doChangeRoomReady;
        // Example: an event arrives while roomReady is false and is held; a later call with true
        // posts it even if the top panel has no view, because only the runnable's null check
        // applies.
        if (doChangeRoomReady && pendingEvent != null) {
            EnterRoomEvent tempEvent = pendingEvent;
            pendingEvent = null;
            postEnterEvent(tempEvent);
            return;
        }
        pendingEvent = null;
    }
}
