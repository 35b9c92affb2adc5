/*
 * Registers with vivo's PushClient and reports the outcome to PushHelper. onRegister checks
 * support, initialises the client, then turns push on, and the listener's state code decides
 * whether the client's current regId or the code itself is reported. onUnregister turns push off
 * and only logs a success.
 */
package com.quavatro.cyvozo.push.platform.vivo;

import android.content.Context;
import android.util.Log;

import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.platform.PushPlatform;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushPlatform extends PushPlatform {

    @Override
    public InkePushType getPushType() {
        return InkePushType.VIVOPUSH;
    }

    @Override
    public void onRegister(final Context context, InkePushConfig config) {
        if(PushUtils.DEBUG){
            Log.d("INKEPUSH","InkeVivoPush onRegister");
        }

        // Unsupported devices report -10 and skip both initialize and turnOnPush.
        if (!PushClient.getInstance(context).isSupport()) {
            PushHelper.getInstance().onErrorResponse(getPushType(),-10L);
            return;
        }

        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                // State 0 means success, and the token is then read from the client instead of
                // coming from the callback; any other state is passed to onErrorResponse as is.
                if(i == 0){
                    String regId = PushClient.getInstance(context).getRegId();
                    PushHelper.getInstance().onReceiveToken(getPushType(),regId);
                }else {
                    PushHelper.getInstance().onErrorResponse(getPushType(),i);
                }
            }
        });
    }

    @Override
    public void onUnregister(Context context) {
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                // Nonzero results are ignored, so a failed turnOffPush is not reported anywhere.
                if(i == 0){
                    Log.i("InkeVivoPush","unregister token success");
                }
            }
        });
    }

}
