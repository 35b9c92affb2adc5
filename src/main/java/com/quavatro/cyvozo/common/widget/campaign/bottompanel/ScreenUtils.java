/*
 * Screen measurement helpers that read display metrics from the system resources or from a given
 * context. getScreenHeight adds the navigation bar height only when the manufacturer check matches
 * and the global setting force_fsg_nav_bar is non-zero.
 */
package com.quavatro.cyvozo.common.widget.campaign.bottompanel;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 屏幕相关工具类
 *
 */

public class ScreenUtils {
    public static final float DENSITY = android.content.res.Resources.getSystem().getDisplayMetrics().density;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }



    /**
     * dp 转换为像素
     */
    public static int dpToPx(int value) {
        // Rounds to nearest by adding 0.5 before truncating: with density 1.5, 3 dp gives 4.5 +
        // 0.5 = 5 px. Uses the system density, not a context's.
        int result = (int) (value * DENSITY + 0.5f);
        return result;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context){
        final DisplayMetrics dm = getDisplayMetrics(context);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context){
        final DisplayMetrics dm = getDisplayMetrics(context);
        if (isXiaomi() && hasNavigationBar(context)) {
            // Example: 2160 px plus a 130 px bar gives 2290; when the dimen is not found the
            // helper returns -1, giving 2159.
            return dm.heightPixels + getNavigationBarHeight(context);
        }
        return dm.heightPixels;
    }

    /**
     * 判断是否是小米的设备
     */
    public static boolean isXiaomi() {
        return android.os.Build.MANUFACTURER.toLowerCase().equals("xiaomi");
    }

    private static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return -1;
    }

    private static Boolean cachedXiaomi = null;
    /**
     * 系统设置 force_fsg_nav_bar 是否开启
     */
    public static boolean hasNavigationBar(Context context) {
        // A missing setting defaults to 0, so the result is true only for a stored non-zero value.
        return 0 != Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0);
    }
}
