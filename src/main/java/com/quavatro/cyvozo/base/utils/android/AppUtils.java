/*
 * Reads the installed package's version through the PackageManager. Every getter goes through
 * info, which turns a failed lookup into null, so callers get "" or 0 instead of an exception.
 * getVersion and getAppVersion return the same text as getVersionName.
 */
package com.quavatro.cyvozo.base.utils.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of the installed app.
 */
public final class AppUtils {
    private AppUtils() {
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** versionName, "" when unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        // Returns 0 when the package info cannot be read; versionCode is the deprecated int field,
        // which is why the method suppresses the warning.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }
}
