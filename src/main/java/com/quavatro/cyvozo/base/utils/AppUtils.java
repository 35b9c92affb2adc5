/*
 * Static helpers that read strings and system services from the application context, fetched from
 * ContextUtils.getAppContext on every call. When ContextUtils finds no context, every method here
 * that dereferences it throws NullPointerException.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The application context and what it gives: strings and system services.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static Context getContext() {
        return ContextUtils.getAppContext();
    }

    public static Context getAppContext() {
        return ContextUtils.getAppContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static WifiManager getWifiManager() {
        // The service is requested from the application context of the returned context, so it is
        // bound to the application even if another context were stored.
        return (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
