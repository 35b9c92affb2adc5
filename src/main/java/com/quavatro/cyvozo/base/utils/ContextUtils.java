/*
 * Holds one process-wide application context in a volatile static and serves it, along with the
 * resources, strings and system services derived from it. init stores the context's application
 * context. If that is an Application, init also registers it with ApplicationHolder when the
 * holder has none. Without init, getContext fills the field lazily: it tries ApplicationHolder,
 * then the process's current application found by reflection, and caches any non-null result.
 * Every getter except isFlagged goes through getContext; those that dereference the result throw
 * NullPointerException while no context can be found.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quavatro.cyvozo.base.ui.ApplicationHolder;

/**
 * Application-wide access to the context, resources and system services. {@link #init(Context)} runs first in
 * the Application; before that the current application of the process is used.
 */
public class ContextUtils {
    /**
     * volatile makes a stored context visible across threads. There is no lock, so concurrent
     * first calls may each run the lookup.
     */
    private static volatile Context appContext;

    protected ContextUtils() {
    }

    public static void init(Context context) {
        // A null argument is ignored and any context stored before is kept.
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        // Falls back to the given context itself when it has no application context.
        appContext = app != null ? app : context;
        // An application already held by ApplicationHolder is never replaced here.
        if (appContext instanceof Application && ApplicationHolder.getApplication() == null) {
            ApplicationHolder.setApplication((Application) appContext);
        }
    }

    public static Context getContext() {
        Context context = appContext;
        if (context == null) {
            context = ApplicationHolder.getApplication();
            if (context == null) {
                context = currentApplication();
            }
            // A null lookup result is not cached, so a later call searches again.
            if (context != null) {
                appContext = context;
            }
        }
        return context;
    }

    private static Application currentApplication() {
        try {
            // Calls the static ActivityThread.currentApplication by reflection, hence
            // invoke(null). Any exception, such as a missing class or method, yields null.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getApplicationContext() {
        return getContext();
    }

    public static Application getApp() {
        Context context = getContext();
        if (context instanceof Application) {
            return (Application) context;
        }
        // Reached when the stored context is not an Application; the same two fallbacks as
        // getContext are tried, and null is possible.
        return ApplicationHolder.getApplication() != null ? ApplicationHolder.getApplication() : currentApplication();
    }

    public static Application getApplication() {
        return getApp();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static Resources getAppResources() {
        return getResources();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    public static String getFormatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String format(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /** The name of the app's default process, which is its package name. */
    public static String getProcessName() {
        return getPackageName();
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static ApplicationInfo getApplicationInfo() {
        return getContext().getApplicationInfo();
    }

    public static boolean isDebug() {
        Context context = getContext();
        // With no context found, this reports false rather than throwing.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A switch that no build of the app turns on; code guarded by it never runs. */
    public static boolean isFlagged() {
        return false;
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static android.net.wifi.WifiManager getWifiManager() {
        // As in AppUtils, the Wi-Fi service comes from the application context of the stored
        // context.
        return (android.net.wifi.WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
