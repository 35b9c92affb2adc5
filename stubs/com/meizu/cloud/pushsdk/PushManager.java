/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): there is no Meizu push
 * service, so registering gets no push ID and no status reaches the receiver.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }

    public static void unRegister(Context context) {
    }

    public static String getPushId(Context context) {
        return null;
    }
}
