/*
 * Receives vivo push SDK callbacks: a notification tap passes the message's skip content to
 * PushHelper's click handler, and a new registration id is passed on as the token, both tagged
 * VIVOPUSH.
 */
package com.quavatro.cyvozo.push.platform.vivo;

import android.content.Context;
import android.util.Log;

import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class InkeVivoMsgReceiver extends OpenClientPushMessageReceiver{

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        // With either argument missing there is nothing to dispatch, so the click is dropped
        // without logging.
        if(context == null || upsNotificationMessage == null)
            return;

        if(PushUtils.DEBUG){
            Log.d("INKEPUSH","InkeVivoMsgReceiver onNotificationMessageClicked is called. " + upsNotificationMessage.toString());
        }

        PushHelper.getInstance().onNotifyClick(context,upsNotificationMessage.getSkipContent(),InkePushType.VIVOPUSH);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // regId is forwarded as received, with no empty check.
        PushHelper.getInstance().onReceiveToken(InkePushType.VIVOPUSH,regId);
    }

}
