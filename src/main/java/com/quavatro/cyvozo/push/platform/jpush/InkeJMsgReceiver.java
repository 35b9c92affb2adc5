/*
 * Turns JPush callbacks into PushHelper calls tagged JPUSH. Notification arrival and opening pass
 * on the notification extras, and custom messages become pass-through data. Both a successful
 * connection and a registration report the registration ID as the token. Calls without a context
 * are dropped, except in onConnected, which does not check it.
 */
package com.quavatro.cyvozo.push.platform.jpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;

public class InkeJMsgReceiver extends JPushMessageReceiver {


    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkeJMsgReceiver onNotificationMessageArrived is called. " + notificationMessage.toString());
        }
        if (context == null) {
            return;
        }
        // Only the extras string is forwarded, not the title or body.
        PushHelper.getInstance().onNotifyArrived(context, notificationMessage.notificationExtras, InkePushType.JPUSH);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {

        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkeJMsgReceiver onNotificationMessageOpened is called. " + notificationMessage.toString());
        }
        if (context == null) {
            return;
        }
        PushHelper.getInstance().onNotifyClick(context, notificationMessage.notificationExtras, InkePushType.JPUSH);
    }

    /**
     * Fetches the registration ID on every successful connect, so the same token can be reported
     * many times. Unlike onRegister, this path does not check the token for empty.
     */
    @Override
    public void onConnected(Context context, boolean isConnected) {

        if (isConnected) {
            String token = JPushInterface.getRegistrationID(context);
            PushHelper.getInstance().onReceiveToken(InkePushType.JPUSH, token);
        }

    }

    @Override
    public void onRegister(Context context, String token) {
        // Empty tokens are dropped, so PushHelper never gets a blank JPush token from this path.
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }
        PushHelper.getInstance().onReceiveToken(InkePushType.JPUSH, token);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {

        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkeJMsgReceiver onMessage is called. " + customMessage.toString());
        }

        if (context == null || customMessage == null) {
            return;
        }

        // Custom messages with a null or empty body are not forwarded.
        if (!TextUtils.isEmpty(customMessage.message)) {
            PushHelper.getInstance().onPassThrough(context, customMessage.message, InkePushType.JPUSH);
        }

    }
}
