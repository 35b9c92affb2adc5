/*
 * Lazily creates and shares one OkHttpQualityMonitor. Its listener watches HTTP results for a
 * failed response with code 604. On such a result it shows a countdown alert, and the alert's
 * callback clears the signed-in state and opens the login flow.
 */
package com.quavatro.cyvozo.http;

import android.content.DialogInterface;

import com.galleza.common.okhttpquality.OkHttpQualityMonitor;
import com.galleza.common.okhttpquality.internal.IkOkHttpMonitor;
import com.quavatro.cyvozo.alert.AlertDialogManager;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

public class OkHttpQualityHolder {

    private static volatile OkHttpQualityMonitor monitor;

    public static OkHttpQualityMonitor getInstance() {
        // Every call takes the class lock, so the monitor is created at most once even with
        // concurrent callers; the inner synchronized block re-enters the same lock.
        synchronized (OkHttpQualityHolder.class) {
            if (monitor == null) {
                synchronized (OkHttpQualityHolder.class) {
                    if (monitor == null) {
                        monitor = new OkHttpQualityMonitor(
                                new OkHttpQualityMonitor.MonitorListener() {
                                    @Override
                                    public void onMonitor(IkOkHttpMonitor ikOkHttpMonitor) {

                                        // 604: session expired, ask the user to log in again
                                        if (!ikOkHttpMonitor.isSuccess() && ikOkHttpMonitor.getCode() == 604) {

                                            // The alert counts down from 5 and shows the expiry
                                            // message; the cleanup runs from the callback passed
                                            // here, not when the 604 arrives.
                                            AlertDialogManager.INSTANCE.showCountDownAlert(5, "登录过期，请重新登录", di -> {

                                                handleSessionExpired(di);

                                            });
                                        }
                                    }

                                    private static void handleSessionExpired(DialogInterface di) {

                                        // The steps run in this order: follow cache cleared, user
                                        // logged out, ToggleEvent(true) posted, floating view
                                        // hidden and dismissed, club released, so the old
                                        // account's state is gone before login opens.
                                        FollowRepository.getInstance().clearCache();

                                        UserManager.getInstance().logout();

                                        EventBus.getDefault().post(new ToggleEvent(true));

                                        FloatingViewManager.getInstance().setVisible(false);
                                        FloatingViewManager.getInstance().dismiss();

                                        ClubManager.getInstance().release();

                                        // Login starts from the activity that ActivityTracker
                                        // reports as current, tagged with "SESSION_EXPIRE".
                                        ServiceCenter.get(LoginCallback.class).loginWithAccount(ActivityTracker.INSTANCE.getCurrentActivity(), "SESSION_EXPIRE");

                                    }
                                }
                        );
                    }
                }
            }
            return monitor;
        }
    }
}
