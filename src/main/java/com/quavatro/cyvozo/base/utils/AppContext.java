package com.quavatro.cyvozo.base.utils;

/**
 * Application context, resources and strings: the same calls as {@link ResourceUtils2}.
 */
public final class AppContext extends ResourceUtils2 {
    private AppContext() {
    }
}
