/*
 * Starts the Meizu channel only on Meizu-brand devices and reports -10 on any other device. If the
 * SDK already holds a push ID, it is reported to PushHelper at once. Otherwise registration is
 * requested with the app ID and key from the config, and the result comes back through the Meizu
 * receiver's onRegisterStatus. Unregistering asks the SDK to unregister.
 */
package com.quavatro.cyvozo.push.platform.meizu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.platform.PushPlatform;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

public class MeizuPushPlatform extends PushPlatform {
    @Override
    public InkePushType getPushType() {
        return InkePushType.MEIZUPUSH;
    }

    @Override
    public void onRegister(Context context, InkePushConfig config) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkeMZPush onRegister");
        }
        if (!MzSystemUtils.isBrandMeizu(context)) {
            PushHelper.getInstance().onErrorResponse(getPushType(), -10);
            return;
        }

        String pushId = PushManager.getPushId(context);


        // config is read only on this branch, so a null config does no harm when a push ID is
        // already stored.
        if (TextUtils.isEmpty(pushId)) {
            PushManager.register(context, config.getMzAppId(), config.getMzAppKey());
        } else {
            PushHelper.getInstance().onReceiveToken(getPushType(), pushId);
        }
    }

    @Override
    public void onUnregister(Context context) {
        PushManager.unRegister(context);
    }
}
