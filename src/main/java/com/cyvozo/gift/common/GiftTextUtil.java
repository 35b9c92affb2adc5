package com.cyvozo.gift.common;

import android.text.TextUtils;

/**
 * Text checks of the gift module.
 */
public class GiftTextUtil {

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True for null, empty, or only whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * A queue tag (the room's live id) is valid when it has text other than blanks.
     */
    public static boolean isValidTag(String tag) {
        return tag != null && tag.trim().length() > 0;
    }
}
