package com.quavatro.cyvozo.base.utils;

/**
 * Application context, resources and strings: the same calls as {@link ContextUtils}.
 */
public final class GlobalContext extends ContextUtils {
    private GlobalContext() {
    }
}
