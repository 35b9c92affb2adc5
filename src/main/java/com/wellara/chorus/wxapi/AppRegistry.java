/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, creating the API
 * object from the receiving context.
 */
package com.wellara.chorus.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegistry extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
