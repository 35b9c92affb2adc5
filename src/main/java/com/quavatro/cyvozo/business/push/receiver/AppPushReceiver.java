/*
 * Receives the push SDK layer's callbacks. New tokens go to RegisterManager only when a user is
 * signed in. Pass-through messages go to PushDispatcher with the channel code of their push type.
 * A tapped notification is parsed into a PushModel, tracked, and turned into an intent that is
 * started. Every handler except onRegisterError returns at once until
 * PushReceiverManager.register() has run.
 */
package com.quavatro.cyvozo.business.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.business.link.DeepLinkRouter;
import com.quavatro.cyvozo.business.push.PushTracker;
import com.quavatro.cyvozo.business.push.passthrough.PushDispatcher;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.registation.RegisterManager;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.push.InkeBasePushReceiver;
import com.quavatro.cyvozo.push.model.InkePushType;

/**
 * The app's side of the push SDK layer: new tokens go to the server (when someone is signed in),
 * pass-through messages to PushDispatcher, a tapped vendor notification opens what its message
 * links to.
 */
public class AppPushReceiver extends InkeBasePushReceiver {

    @Override
    public void onReceiveToken(InkePushType type, String token) {
        if (!PushReceiverManager.isRegistered()) {
            return;
        }
        AppLogger.info("[push receiver] token from " + type);
        // A token that arrives while nobody is signed in is dropped here, and this method keeps no
        // copy of it.
        if (UserManager.getInstance().isLogin()) {
            RegisterManager.register(token, type);
        }
    }

    @Override
    public void onRegisterError(InkePushType pushType, long errorCode) {
        AppLogger.error("[push receiver] " + pushType + " registration failed: " + errorCode);
    }

    @Override
    public void onPassThroughPush(Context context, InkePushType pushType, String message) {
        if (!PushReceiverManager.isRegistered()) {
            return;
        }
        PushDispatcher.dispatch(message, PushDispatcher.channelCode(pushType));
    }

    @Override
    public void onNotificationClick(Context context, InkePushType pushType, String message) {
        if (!PushReceiverManager.isRegistered()) {
            return;
        }
        // If parsing yields null, the click is neither tracked nor routed.
        PushModel model = SafeJsonUtils.fromJson(message, PushModel.class);
        if (model == null) {
            return;
        }
        // The channel is set from the delivering push type before tracking, and it overwrites any
        // value the message carried.
        model.push_channel = PushDispatcher.channelCode(pushType);
        PushTracker.trackClick(model);
        Intent intent = DeepLinkRouter.buildPushIntent(context, model);
        if (intent != null) {
            // The context passed in need not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
