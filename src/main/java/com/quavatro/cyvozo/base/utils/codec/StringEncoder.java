package com.quavatro.cyvozo.base.utils.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns any text into a form safe for keys and file names.
 */
public final class StringEncoder {

    private StringEncoder() {
    }

    /**
     * URL-safe Base64 of the UTF-8 bytes, without padding or line breaks; "" for null.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
