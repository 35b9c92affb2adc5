/*
 * Builds and sends tracking events for push messages: the notification switch state at startup,
 * message arrival, display, and clicks on both pass-through and notification messages. Each method
 * copies fields from the push model into a generated track object and sends it through Trackers.
 * Several also record whether notifications are enabled, read fresh from NotificationManagerCompat
 * on every call.
 */
package com.quavatro.cyvozo.business.push;

import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.push.notify.NotifyPushCenter;
import com.quavatro.cyvozo.business.push.notify.NotifyPushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.mechanism.helper.ArgumentChecks;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushArrive;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushSwitchMoni;
import com.quavatro.cyvozo.tracker.Trackers;

public class PushTracker {

    public static void trackSwitchStatus() {
        TrackPushSwitchMoni switchMoni = new TrackPushSwitchMoni();
        // Reported here as "on" or "off", while the per-message events use "1" and "0" through
        // notifyEnabledValue.
        switchMoni.status = isNotificationEnabled() ? "on" : "off";
        Trackers.getInstance().sendTrackData(switchMoni);
    }

    public static boolean isNotificationEnabled() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(ContextUtils.getContext());
        return manager.areNotificationsEnabled();
    }

    /**
     * Null models are ignored. timestamp is the send time, while msgtime carries the model's own
     * timestamp field.
     */
    public static void trackArrive(PushModel pushModel, String source, String action) {
        if (pushModel == null) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        String taskId = pushModel.taskid;
        long msgId = pushModel.timestamp;
        String type = pushModel.type;
        TrackPushArrive trackPushArrive = new TrackPushArrive();
        trackPushArrive.action = action;
        trackPushArrive.msgtime = String.valueOf(msgId);
        trackPushArrive.source = source;
        trackPushArrive.task_id = taskId;
        trackPushArrive.timestamp = String.valueOf(timestamp);
        trackPushArrive.type = type;
        trackPushArrive.notify_enabled = notifyEnabledValue();
        trackPushArrive.busi_type = pushModel.busi_type;
        Trackers.getInstance().sendTrackData(trackPushArrive);
    }

    private static String notifyEnabledValue() {
        return isNotificationEnabled() ? "1" : "0";
    }

    public static void trackClick(PushModel pushModel) {
        String taskId = pushModel.taskid;
        String msgTime = String.valueOf(pushModel.timestamp);
        String type = pushModel.type;
        // The order of the two replacements does not matter, since neither escape sequence
        // contains the other replaced character.
        String target = pushModel.link.replace("/", "%2F").replace(":", "%3A");
        TrackPushClick click = new TrackPushClick();
        click.msgtime = msgTime;
        click.target = target;
        click.task_id = taskId;
        click.type = type;
        click.busi_type = pushModel.busi_type;
        click.is_notify = "0"; //透传上传为0
        // The channel is taken from the model as is, unlike trackNotifyClick, which uses the
        // channel's trackCode.
        click.notify_channel = pushModel.push_channel;
        click.brand = Build.BRAND;
        click.model = Build.MODEL;
        click.incremental = Build.VERSION.INCREMENTAL;
        Trackers.getInstance().sendTrackData(click);
    }
    /**
     * Sends the same event as trackClick but flagged as a notification click; pushModel, its link
     * and pushChannel must be non-null.
     */
    public static void trackNotifyClick(NotifyPushModel pushModel, NotifyPushCenter.NotifyPushChannel pushChannel) {
        String target = pushModel.link.replace("/", "%2F").replace(":", "%3A");
        TrackPushClick click = new TrackPushClick();
        click.msgtime = String.valueOf(pushModel.timestamp);
        click.target = target;
        click.task_id = pushModel.taskid;
        click.type = pushModel.type;
        click.busi_type = pushModel.busi_type;
        click.is_notify = "1";
        click.notify_channel = String.valueOf(pushChannel.trackCode);
        click.brand = Build.BRAND;
        click.model = Build.MODEL;
        click.incremental = Build.VERSION.INCREMENTAL;
        Trackers.getInstance().sendTrackData(click);
    }


    public static void trackShow(PushModel pushModel) {
        // The explicit null return below keeps null input from reaching the field reads, whatever
        // ArgumentChecks.check does.
        ArgumentChecks.check(pushModel != null);
        if (pushModel == null) {
            return;
        }
        String taskId = pushModel.taskid;
        String msgTime = String.valueOf(pushModel.timestamp);
        String type = pushModel.type;
        // The link must be non-null and is escaped the same way as in trackClick.
        String target = pushModel.link.replace("/", "%2F").replace(":", "%3A");
        TrackPushShow show = new TrackPushShow();
        show.task_id = taskId;
        show.msgtime = msgTime;
        show.target = target;
        show.type = type;
        show.notify_enabled = notifyEnabledValue();
        Trackers.getInstance().sendTrackData(show);
    }
}
