/* Stand-in for the JPush SDK (cn.jpush.android, not served): init connects nowhere and there is no registration ID. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean enable) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
