package com.quavatro.cyvozo.common.util;

/**
 * Text checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null or "". */
    public static boolean isEmptyString(String text) {
        return text == null || text.length() == 0;
    }

    /** The text without surrounding white space; null gives "". */
    public static String convert(String text) {
        return text == null ? "" : text.trim();
    }

    /** True for null or text of white space only. */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
