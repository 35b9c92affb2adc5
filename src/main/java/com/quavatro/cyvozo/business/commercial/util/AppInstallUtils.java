package com.quavatro.cyvozo.business.commercial.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Whether another app (e.g. Taobao before a taobao:// link is handed to it) is installed.
 */
public class AppInstallUtils {

    /**
     * True when the package manager knows the package; a null context or empty name gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
