package com.galleza.common.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Theme colour lookup and the backgrounds the common widgets draw in code.
 */
public class ThemeUtils {

    /**
     * The theme's accent colour (android:colorAccent), or a plain blue when the theme has none.
     */
    public static int getThemeColor(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, 0xff00b0ff);
        } finally {
            a.recycle();
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * A solid background with a divider line of dividerHeight px, at the top edge when dividerOnTop,
     * else at the bottom edge.
     */
    public static Drawable createDividerBackground(int dividerColor, int backgroundColor, int dividerHeight, boolean dividerOnTop) {
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(dividerColor), new ColorDrawable(backgroundColor)});
        if (dividerOnTop) {
            layers.setLayerInset(1, 0, dividerHeight, 0, 0);
        } else {
            layers.setLayerInset(1, 0, 0, 0, dividerHeight);
        }
        return layers;
    }

    /**
     * Same as createDividerBackground.
     */
    public static Drawable createBackground(int dividerColor, int backgroundColor, int dividerHeight, boolean dividerOnTop) {
        return createDividerBackground(dividerColor, backgroundColor, dividerHeight, dividerOnTop);
    }

    /**
     * A gradient from startColor to endColor over the first length px (top to bottom when
     * vertical, else left to right), then endColor for the rest.
     */
    public static Drawable createGradientBackground(int startColor, int endColor, int length, boolean vertical) {
        GradientDrawable gradient = new GradientDrawable(
                vertical ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(endColor), gradient});
        if (vertical) {
            gradient.setSize(-1, length);
            layers.setLayerHeight(1, length);
        } else {
            gradient.setSize(length, -1);
            layers.setLayerWidth(1, length);
        }
        return layers;
    }

    /**
     * A rounded rectangle of the given colour, all four corners when allCorners, else only the top
     * two; the same shape slightly darker when pressed.
     */
    public static StateListDrawable createRoundRectDrawable(Context context, int color, int radius, boolean allCorners) {
        float[] radii = allCorners
                ? new float[]{radius, radius, radius, radius, radius, radius, radius, radius}
                : new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadii(radii);
        normal.setColor(color);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadii(radii);
        pressed.setColor(darker(color));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /**
     * A filled shape with corner radii (x,y pairs: top-left, top-right, bottom-right, bottom-left)
     * and a strokeWidth px outline.
     */
    public static Drawable createStrokeDrawable(int fillColor, int strokeColor, int strokeWidth, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    private static int darker(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f));
    }
}
