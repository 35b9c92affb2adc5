package com.quavatro.cyvozo.base.utils.text;

/**
 * Checks on CharSequence values.
 */
public class CharSequenceUtils {
    private CharSequenceUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
