/*
 * Keeps its own context and application in volatile statics, set through setContext and
 * setApplication, which also pass the value to ContextUtils.init. Each getter prefers its own
 * field and asks ContextUtils only when that field is null, so a value set here wins over the one
 * ContextUtils holds.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

/**
 * Application context and string access for code that sets its own context ({@link #setContext},
 * {@link #setApplication}); falls back to {@link ContextUtils}.
 */
public final class ResourceUtils {
    private static volatile Context context;
    private static volatile Application application;

    private ResourceUtils() {
    }

    public static void setContext(Context ctx) {
        // null clears this field, but ContextUtils.init ignores null, so the context held there
        // stays.
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        ContextUtils.init(ctx);
    }

    public static void setApplication(Application app) {
        // Stored as given, null included; ContextUtils.init again ignores null.
        application = app;
        ContextUtils.init(app);
    }

    public static Context getContext() {
        Context ctx = context;
        return ctx != null ? ctx : ContextUtils.getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Application getApplication() {
        Application app = application;
        return app != null ? app : ContextUtils.getApp();
    }

    public static String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getContext().getResources().getString(resId, args);
    }

    public static void showToast(int resId) {
        // Toast needs a thread with a Looper, normally the main thread.
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
