/*
 * Posts a built notification through the app's NotificationManager and records a show event for
 * its push model.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.app.Notification;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.push.PushTracker;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;

public class PushNotifier {

    /**
     * Tracking runs only if notify() returns normally. An exception from either call is printed
     * and swallowed, so callers never see a failure.
     */
    static void postNotification(int id, Notification notification, PushModel model) {
        try {
            ContextUtils.getNotificationManager().notify(id, notification);
            PushTracker.trackShow(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
