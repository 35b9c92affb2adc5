/*
 * Turns a notification-push payload into navigation. onMessage parses the JSON text into a
 * NotifyPushModel and hands it to open. open records the click and startup, opens http(s) links in
 * the in-app web page, and passes any other non-empty link to the router with source "push".
 * channelOf maps the SDK push type to the local channel enum, whose trackCode is used in tracking.
 */
package com.quavatro.cyvozo.business.push.notify;

import com.quavatro.cyvozo.business.router.RouterRegistry;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.push.PushTracker;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.push.model.InkePushType;

public class NotifyPushCenter {

    /**
     * Tracking runs before the link check, so a model with an empty link is still counted as
     * clicked but opens nothing.
     */
    public static void open(Context ctx, NotifyPushModel data, NotifyPushChannel channel) {
        PushTracker.trackNotifyClick(data, channel);
        StartupTracker.trackStartup(2);

        if (isHttpLink(data.link)) {
            InKeWebActivity.openLink(ctx, new WebKitParam(data.link));
        } else if (!TextUtils.isEmpty(data.link)) {
            RouterRegistry.routeUrl(ctx, data.link, "push");
        }
    }

    /**
     * Types without a case, such as JPUSH, fall back to MiPush; a null pushType throws from the
     * switch.
     */
    public static NotifyPushChannel channelOf(InkePushType pushType) {
        NotifyPushChannel compareChannel = NotifyPushChannel.MiPush;
        switch (pushType) {
            case MIPUSH:
                compareChannel = NotifyPushChannel.MiPush;
                break;
            case HMSPUSH:
                compareChannel = NotifyPushChannel.HwPush;
                break;
            case OPPOPUSH:
                compareChannel = NotifyPushChannel.OPush;
                break;
            case VIVOPUSH:
                compareChannel = NotifyPushChannel.VPush;
                break;
        }
        return compareChannel;
    }

    public static void onMessage(Context ctx, String msg, NotifyPushChannel channel) {
        AppLogger.info("<NotifyPushCenter> 接收到通知消息: %s, from: %s", msg, channel);
        // Empty or null text, or JSON that fails to parse into a model, ends here without any
        // tracking.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        NotifyPushModel data = SafeJsonUtils.fromJson(msg, NotifyPushModel.class);
        if (data == null) {
            return;
        }

        open(ctx, data, channel);
    }

    private static boolean isHttpLink(String link) {
        return !TextUtils.isEmpty(link) && (link.startsWith("https://") || link.startsWith("http://"));
    }

    public enum NotifyPushChannel {
        OPush(4),
        VPush(3),
        HwPush(2),
        MiPush(1);

        public final int trackCode;

        NotifyPushChannel(int trackCode) {
            this.trackCode = trackCode;
        }
    }
}
