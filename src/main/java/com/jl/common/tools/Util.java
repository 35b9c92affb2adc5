/*
 * Static readers of the device's API level, a fixed SDK version string, and the app's package name
 * and version from PackageManager. Each version getter queries the package info anew and falls
 * back to 0 or null on failure.
 */
package com.jl.common.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App and system facts sent with every request.
 */
public final class Util {
    /**
     * A constant in this class; it is not read from the app's build.
     */
    private static final String SDK_VERSION = "1.0";

    private Util() {
    }

    public static int getCurrentAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package fields only, which include the version code and
            // name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning(Logger.TOOLS_TAG, "Can not read package info", e);
            return null;
        }
    }

    /**
     * 0 when the package info can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * null when the package info can't be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }
}
