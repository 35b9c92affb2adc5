package com.quavatro.cyvozo.base.utils.string;

/**
 * Text checks: the same calls as {@link com.quavatro.cyvozo.base.utils.text.StringUtils}.
 */
public final class StringUtils extends com.quavatro.cyvozo.base.utils.text.StringUtils {
    private StringUtils() {
    }
}
