/*
 * Receives Xiaomi MiPush SDK broadcasts and forwards them to PushHelper tagged MIPUSH. The content
 * of a pass-through message goes to onPassThrough, notification taps and arrivals pass their
 * content to onNotifyClick and onNotifyArrived, and a register command result yields either the
 * first command argument as the token or the result code as an error.
 */
package com.quavatro.cyvozo.push.platform.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class InkeMiMsgReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // Empty content is dropped here, so onPassThrough only ever receives a non-empty string.
        if(context == null || miPushMessage == null || TextUtils.isEmpty(miPushMessage.getContent()))
            return;

        if(PushUtils.DEBUG){
            Log.d("INKEPUSH","InkeMiMsgReceiver onReceivePassThroughMessage is called. " + miPushMessage.toString());
        }

        PushHelper.getInstance().onPassThrough(context,miPushMessage.getContent(), InkePushType.MIPUSH);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if(PushUtils.DEBUG){
            Log.d("INKEPUSH","InkeMiMsgReceiver onNotificationMessageClicked is called. " + miPushMessage.toString());
        }

        // Unlike the pass-through path, empty content is not filtered; it reaches onNotifyClick as
        // received.
        if(context == null)
            return;

        PushHelper.getInstance().onNotifyClick(context,miPushMessage.getContent(),InkePushType.MIPUSH);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        if(PushUtils.DEBUG){
            Log.d("INKEPUSH","InkeMiMsgReceiver onNotificationMessageArrived is called. " + miPushMessage.toString());
        }

        if(context == null)
            return;

        // Arrival and click carry the same content, so PushHelper tells them apart only by which
        // method is called.
        PushHelper.getInstance().onNotifyArrived(context,miPushMessage.getContent(),InkePushType.MIPUSH);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The token is the first command argument; a null or empty argument list gives null, and
        // that null is still passed on when the result code is success.
        String token = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        // Results of commands other than register are ignored.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                PushHelper.getInstance().onReceiveToken(InkePushType.MIPUSH,token);
            } else {
                PushHelper.getInstance().onErrorResponse(InkePushType.MIPUSH,message.getResultCode());
            }
        }
    }
}
