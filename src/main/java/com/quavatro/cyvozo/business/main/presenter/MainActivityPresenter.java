/*
 * Turns activity lifecycle calls into launch-intent handling and a two-press exit. One Handler is
 * shared by LaunchIntentHandler's delayed routing and the back-press reset, so clearing it on exit
 * also drops pending routes. backPressCount returns to zero on onStop, onResume and onPause, and
 * 1.5 s after a first press.
 */
package com.quavatro.cyvozo.business.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.main.launch.LaunchIntentHandler;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagManager;
import com.quavatro.cyvozo.business.main.ui.listener.ViewLifecycle;
import com.quavatro.cyvozo.business.main.ui.view.OpenNotifySwitchView;
import com.quavatro.cyvozo.common.db.DbManager;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.push.InkePushManage;

public class MainActivityPresenter {
    private static String TAG = MainActivityPresenter.class.getSimpleName();
    private ViewLifecycle view;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the presenter has to be
     * created on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    private int backPressCount = 0;
    private LaunchIntentHandler launchHandler;

    public MainActivityPresenter(ViewLifecycle lifecycle) {
        this.view = lifecycle;
        this.launchHandler = new LaunchIntentHandler();
    }

    public void onStart() {
        launchHandler.refreshUser();
    }

    public void onNewIntent(Intent intent, Context context) {
        launchHandler.handleIntent(intent, handler, context);
    }

    public void onStop() {
        backPressCount = 0;
    }

    public void onResume() {
        backPressCount = 0;
    }

    public void onPause() {
        backPressCount = 0;
    }

    /**
     * onShow runs on every press. The first press shows the exit tip and returns false. A second press
     * within 1.5 s releases shared managers, the database and caches, and returns true.
     */
    public boolean onBackPressed() {
        view.onShow();
        // Pre-increment: the first press makes the count 1 and shows the tip; a second press
        // before the reset makes it 2 and takes the release path.
        if (++backPressCount > 1) {
            FloatingViewManager.getInstance().setVisible(false);
            FloatingViewManager.getInstance().release();
            ClubManager.getInstance().release();
            DbManager.getInstance().close();
            DbManager.getInstance().releaseInstance();
            HomeRecommendTagManager.getInstance().clearTags();
            HomeFeedLabelCache.getInstance().clearLabels();
            UserViewUtils.clear();
            if (this.handler != null) {
                // Removes the pending 1.5 s reset and any delayed launch-intent runnables posted
                // on this same handler.
                this.handler.removeCallbacksAndMessages(null);
            }
            return true;
        } else {
            view.showExitTip();
            Runnable reset = new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            };
            this.handler.postDelayed(reset, 1500L);
            return false;
        }
    }

    public void onActivityIntent(Intent intent, Context context) {
        launchHandler.handleLoginIntent(intent, handler, context);
    }

    public int getLaunchCount() {
        // Reads the static counter shared by all LaunchIntentHandler instances, not a value held
        // by this presenter.
        return LaunchIntentHandler.launchCount;
    }

    public void showPushSwitchDialog(Activity activity) {
        // Only the positive button has a listener; it opens the push setting through
        // InkePushManage for the same activity.
        new IkAlertDialog.Builder(activity)
                .setTitle3("提示")
                .setCustomView(new OpenNotifySwitchView(activity))
                .setCancelable(false)
                .setNegativeButton("取消", (DialogInterface.OnClickListener) null)
                .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InkePushManage.openPushSwitch(activity);
                    }
                })
                .create()
                .show();
    }
}
