/*
 * Pop-up list of enter-room events, backed by its own EnterRoomEventQueue and shown through an
 * EnterRoomListView that reads that queue. Opening it dims the host Activity window to 0.4 alpha,
 * and dismissing restores 1.0. scheduleDismiss closes it three seconds later through a handler
 * message, and any dismissal cancels pending ones.
 */
package com.cyvozo.gift.enterroom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.enterroom.queue.EnterRoomEventQueue;
import com.cyvozo.gift.enterroom.ui.view.EnterRoomListView;

import java.lang.ref.WeakReference;

public class CreaterEnterRoomPopUp extends PopupWindow {
    private EnterRoomCallbacks.OnEffectFinishedListener listView;
    private EnterRoomCallbacks.EnterRoomDataSource dataSource;
    private WeakReference<Context> contextRef;

    private final int minItemCount = 1;
    private final int autoDismissDelay = 3 * 1000;

    public CreaterEnterRoomPopUp(Context context) {
        super();
        // With a null context the pop-up gets no data source, content or dismiss listener, and
        // getItemCount reports 0.
        if (context == null) {
            return;
        }

        // Held weakly so the pop-up does not keep the Activity alive; the dimming steps are
        // skipped once it has been collected.
        contextRef = new WeakReference<>(context);

        dataSource = new EnterRoomEventQueue();
        listView = new EnterRoomListView(context, dataSource, this);
        setContentView((EnterRoomListView) listView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears queued auto-dismiss messages so one left from an earlier scheduleDismiss
                // cannot close the pop-up after it is reopened.
                CreaterEnterRoomPopUp.this.cancelDismiss();
                Context host = contextRef.get();
                if (!(host instanceof Activity)) {
                    return;
                }
                WindowManager.LayoutParams lp = ((Activity) host).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity) host).getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (contextRef == null || contextRef.get() == null || !(contextRef.get() instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams lp = ((Activity) contextRef.get()).getWindow().getAttributes();
        lp.alpha = 0.4f;
        ((Activity) contextRef.get()).getWindow().setAttributes(lp);
    }

    public void addEvent(EnterRoomEvent event) {
        dataSource.add(event);
    }

    public void refresh() {
        listView.refresh();
    }

    public int getItemCount() {
        return dataSource != null ? dataSource.getSize() : 0;
    }

    public void scheduleDismiss() {
        if (dismissHandler != null) {
            // Earlier messages are not removed, so repeated calls queue several; the first to fire
            // dismisses, and the dismiss listener removes the rest.
            dismissHandler.sendEmptyMessageDelayed(1, autoDismissDelay);
        }
    }

    public void cancelDismiss() {
        if (dismissHandler != null) {
            dismissHandler.removeMessages(1);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the pop-up. As a field
     * initializer it is set even when the constructor returns early.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CreaterEnterRoomPopUp.this.dismiss();
            }
        }
    };
}
