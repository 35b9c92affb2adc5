/*
 * Registers with Xiaomi MiPush: when the client already holds a stored regId it is reported
 * straight to PushHelper as the token, otherwise registerPush is called with the app id and key
 * from InkePushConfig, and the token arrives later through the receiver's register-result
 * callback.
 */
package com.quavatro.cyvozo.push.platform.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.platform.PushPlatform;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushPlatform extends PushPlatform {

    @Override
    public InkePushType getPushType() {
        return InkePushType.MIPUSH;
    }

    @Override
    public void onRegister(Context context,InkePushConfig config) {
        if(PushUtils.DEBUG){
            Log.d("INKEPUSH","InkeMiPush onRegister");
        }

        String regId = MiPushClient.getRegId(context);
        if(TextUtils.isEmpty(regId)){
            MiPushClient.registerPush(context,config.getMiAppId(),config.getMiAppKey());
        }else {
            PushHelper.getInstance().onReceiveToken(getPushType(),regId);
        }
    }

    @Override
    public void onUnregister(Context context) {
        // Unregistering is requested directly, and no result is reported to PushHelper.
        MiPushClient.unregisterPush(context);
    }

}
