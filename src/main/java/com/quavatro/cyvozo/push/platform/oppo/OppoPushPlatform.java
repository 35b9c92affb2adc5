/*
 * Registers the device with OPPO's HeytapPushManager and routes the outcome into PushHelper.
 * onRegister initialises the manager, reports -10 as an error when push is not supported, and
 * otherwise registers with the app key and secret from InkePushConfig. The asynchronous onRegister
 * callback then delivers either the register id as the token or the response code as the error.
 * onUnregister only calls the manager's unRegister and reports nothing back.
 */
package com.quavatro.cyvozo.push.platform.oppo;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.platform.PushPlatform;

public class OppoPushPlatform extends PushPlatform {

    @Override
    public InkePushType getPushType() {
        return InkePushType.OPPOPUSH;
    }

    @Override
    public void onRegister(final Context context, InkePushConfig config) {
        if(PushUtils.DEBUG){
            Log.d("INKEPUSH","InkeOppoPush onRegister");
        }
        HeytapPushManager.init(context, PushUtils.DEBUG);
        // Unsupported devices stop here with error code -10 and never reach register, so none of
        // the callbacks below fire for them.
        if (!HeytapPushManager.isSupportPush()) {
            PushHelper.getInstance().onErrorResponse(InkePushType.OPPOPUSH,-10L);
            return;
        }

        // Only the onRegister callback is acted on; the push status, notification status, push
        // time and unregister results are ignored.
        HeytapPushManager.register(context, config.getOppoAppKey(), config.getOppoAppSecret(), new ICallBackResultService() {
            @Override
            public void onGetPushStatus(int responseCode, int status) {

            }

            @Override
            public void onGetNotificationStatus(int responseCode, int status) {

            }

            @Override
            public void onRegister(int responseCode, String registerID) {
                // Code 0 means success and registerID is the token; any other code is forwarded as
                // the error.
                if (responseCode == 0) {
                    PushHelper.getInstance().onReceiveToken(getPushType(), registerID);
                } else {
                    PushHelper.getInstance().onErrorResponse(getPushType(),responseCode);
                }
            }

            @Override
            public void onSetPushTime(int responseCode, String pushTime) {

            }

            @Override
            public void onUnRegister(int responseCode) {

            }
        });
    }

    @Override
    public void onUnregister(Context context) {
        HeytapPushManager.unRegister();
    }
}
