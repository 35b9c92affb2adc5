package com.quavatro.cyvozo.base.utils.android;

/**
 * Repeated-tap guard: the same calls as {@link ClickUtils}.
 */
public final class ClickUtil extends ClickUtils {
    private ClickUtil() {
    }
}
