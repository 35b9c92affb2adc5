/*
 * Stand-in for the OPPO (HeyTap) push SDK (com.heytap.msp.push, not served): there is no OPPO push
 * service, so isSupportPush answers false and register fails (non-zero code, no token).
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static final int CODE_NOT_AVAILABLE = -1;

    public static void init(Context context, boolean debugMode) {
    }

    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(CODE_NOT_AVAILABLE, null);
        }
    }

    public static void unRegister() {
    }
}
