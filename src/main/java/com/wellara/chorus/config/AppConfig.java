package com.wellara.chorus.config;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

/**
 * Identity of the app build.
 */
public final class AppConfig {
    private AppConfig() {
    }

    /**
     * The application id (package name); "" before the application context is set.
     */
    public static String getAppId() {
        Context context = ResourceUtils.getAppContext();
        return context != null ? context.getPackageName() : "";
    }
}
