package com.cyvozo.gift.util;

import android.text.TextUtils;

public class GiftTextUtils {

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
