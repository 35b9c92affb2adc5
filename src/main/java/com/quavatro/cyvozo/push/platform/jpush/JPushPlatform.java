/*
 * Starts the JPush channel by setting the SDK log mode from PushUtils.DEBUG and then initialising
 * the SDK. The token arrives later through the JPush receiver callbacks, and unregistering does
 * nothing.
 */
package com.quavatro.cyvozo.push.platform.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.platform.PushPlatform;

public class JPushPlatform extends PushPlatform {
    @Override
    public InkePushType getPushType() {
        return InkePushType.JPUSH;
    }

    @Override
    public void onRegister(Context context, InkePushConfig config) {

        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkeJPush onRegister");
        }
        // 日志开关跟随调试模式
        JPushInterface.setDebugMode(PushUtils.DEBUG);
        // 初始化 JPush
        JPushInterface.init(context);

    }

    /**
     * Empty, so JPush stays initialised after unregister.
     */
    @Override
    public void onUnregister(Context context) {

    }
}
