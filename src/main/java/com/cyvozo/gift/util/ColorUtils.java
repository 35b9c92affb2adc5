package com.cyvozo.gift.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * True when Color.parseColor accepts the text, e.g. "#RRGGBB", "#AARRGGBB" or a colour name.
     */
    public static boolean isValidColor(String color) {
        if (color == null) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
