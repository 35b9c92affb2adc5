/*
 * Plain holder of public layout settings with no behavior; ratio is static, so one value is shared
 * by every instance.
 */
package com.cyvozo.gift.giftwall.util;

public class GiftWallDisplayConfig {

    /**
     * Starts at 1.6, and any reassignment applies to all users of the class at once.
     */
    public static double ratio = 1.6;

    public int minCount;

    public int maxCount;

    public int columns;

    public int spacing;

    public int padding;

    public int height;

    public int width;

    public int borderColorRes;

    public int indicatorDrawableRes;

    public int indicatorDrawable;

}
