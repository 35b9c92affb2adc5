/*
 * Picks a notification icon resource by device brand: Build.BRAND is upper-cased once at class
 * load and matched by substring against six brand names. The special resource is returned only
 * when DeviceUtils.IS_BRAND_ICON_ENABLED is also set.
 */
package com.quavatro.cyvozo.common.util;

import android.os.Build;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.DeviceUtils;

public class NotificationIcon {
    static String brand = Build.BRAND.toUpperCase();
    /**
     * These are substring matches, so any brand string that contains one of the names counts.
     */
    static boolean isHonor = brand.contains("HONOR");
    static boolean isHuawei = brand.contains("HUAWEI");
    static boolean isNubia = brand.contains("NUBIA");
    static boolean isOppo = brand.contains("OPPO");
    static boolean isSamsung = brand.contains("SAMSUNG");
    static boolean isVivo = brand.contains("VIVO");

    private static boolean isSpecialBrand() {
        return DeviceUtils.IS_BRAND_ICON_ENABLED && (isNubia || isHuawei || isHonor || isOppo || isVivo || isSamsung);
    }

    public static int selectByBrand(int normal, int special) {
        // For example, with the flag off, selectByBrand(a, b) returns a on every brand.
        return isSpecialBrand() ? special : normal;
    }

    public static int getPushIconRes() {
        return selectByBrand(R.drawable.push_icon, R.drawable.ic_launcher);
    }
}
