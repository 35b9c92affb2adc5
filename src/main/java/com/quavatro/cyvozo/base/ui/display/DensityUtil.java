package com.quavatro.cyvozo.base.ui.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/sp to pixel conversion and screen sizes. The int and float overloads let Kotlin callers pass either.
 */
public class DensityUtil {

    protected DensityUtil() {
    }

    private static DisplayMetrics metrics(Context context) {
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    /** dp to px, rounded to the nearest pixel (negative values round away from zero as well). */
    public static int dpToPx(Context context, float dp) {
        float px = dp * metrics(context).density;
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int getDensityPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getDensityPixels(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    /** sp to px with the user's font scale, rounded. */
    public static int spToPx(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        return spToPx(context, (float) sp);
    }

    public static int sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }

    public static int sp2px(Context context, int sp) {
        return spToPx(context, (float) sp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static int dimen(Context context, String name) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Height of the system status bar, 0 if the system names none. */
    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    /** Height of the system navigation bar, 0 if the system names none. */
    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }
}
