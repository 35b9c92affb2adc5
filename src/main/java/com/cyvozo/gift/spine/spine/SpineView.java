/*
 * Wraps the cocos view so UI-thread callers can play and stop spine events; the work runs on the
 * GL thread via runOnGLThread, and completion and log callbacks are posted back through
 * mViewGroup. playCount lets a delayed pause detect that a newer play has begun since the stop.
 */
package com.cyvozo.gift.spine.spine;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.logger.AppLogger;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxView;
import org.cocos2dx.lib.SpineEventManager;
import org.cocos2dx.lib.SpineHeadEntity;

public class SpineView extends Cocos2dxView {
    private AnimCompleteListener completeListener;
    /**
     * Volatile because playEvent increments it on the caller's thread while the delayed pause
     * check reads it on the GL thread.
     */
    private volatile int playCount;

    public SpineView(Context context, FrameLayout view, int maxHeight) {
        super(context, view, maxHeight);
    }

    public void updateHeight(int maxHeight) {
        changeHeight(maxHeight);
    }

    public void exitView() {
        doExitView();
    }

    public void playEvent(final String name, final List<SpineHeadEntity> list) {
        // Counted before the GL task is queued so a pause already pending from stopEvent sees the
        // new play.
        playCount++;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                resume();
                SpineEventManager.ins().postEvent(1, name, list);
            }
        });
    }

    public void stopEvent() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SpineEventManager.ins().postEvent(3);
            }
        });
        // Without a view group the delayed pause is never scheduled; only the stop event is sent.
        if (mViewGroup == null) return;
        // Snapshot at stop time; e.g. stop at 3, then a play raises it to 4, and the check after
        // 200 ms sees 3 != 4 and skips the pause so the new animation keeps running.
        final int stopPlayCount = playCount;
        //延迟后在gl线程暂停
        mViewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (stopPlayCount != playCount) return;
                        pause();
                    }
                });
            }
        }, 200);
    }

    @Override
    public void animComplete(final String event) {
        pause();
        if (mViewGroup == null) return;
        mViewGroup.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, so one cleared in between, as
                // releaseView does, is not called.
                if (SpineView.this.completeListener == null) {
                    return;
                }
                SpineView.this.completeListener.onAnimComplete(event);
            }
        });
    }

    @Override
    public void log(final String string) {
        if (mViewGroup == null) return;
        // Empty strings are dropped before posting, and checked again when the task runs.
        if (TextUtils.isEmpty(string)) {
            return;
        }
        mViewGroup.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(string)) {
                    return;
                }
                AppLogger.debug("cocoslog from C++  %s", string);
            }
        });
    }

    public void setCompleteListener(AnimCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public interface AnimCompleteListener {
        void onAnimComplete(String string);
    }
}
