package com.quavatro.cyvozo.base.utils.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavatro.cyvozo.base.utils.ContextUtils;

/**
 * State of the device's network connection.
 */
@SuppressWarnings("deprecation")
public final class Networks {
    private Networks() {
    }

    private static NetworkInfo active() {
        try {
            ConnectivityManager cm = (ConnectivityManager) ContextUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "WIFI", "MOBILE" (or another type name), "NONE" without a network. */
    public static String getNetworkType() {
        NetworkInfo info = active();
        return info == null ? "NONE" : info.getTypeName();
    }

    public static boolean isConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable() {
        NetworkInfo info = active();
        return info != null && info.isAvailable();
    }

    /** Whether the device is connected now (the state that network-change events report). */
    public static boolean getState() {
        return isConnected();
    }
}
