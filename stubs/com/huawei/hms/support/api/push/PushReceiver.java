/*
 * Stand-in for the Huawei push SDK (com.huawei.hms.support.api.push, not served): receiver whose
 * callbacks the app overrides. No HMS push service sends to it, so onReceive delivers nothing.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }
}
