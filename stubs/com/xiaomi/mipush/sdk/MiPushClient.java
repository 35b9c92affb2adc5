/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): there is no MiPush service,
 * so registering gets no reg id and no result reaches the receiver.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static String getRegId(Context context) {
        return null;
    }
}
