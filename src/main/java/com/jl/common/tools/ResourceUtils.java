/*
 * Each public getter only fixes the type name ("string", "style", "color", "layout" or "id") and
 * shares one getIdentifier lookup against the context's package name.
 */
package com.jl.common.tools;

import android.content.Context;

/**
 * Resource ids looked up by name in the host app's package (0 when absent).
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    private static int getIdByName(Context context, String name, String type) {
        // The lookup happens by name at run time; e.g. name "app_name" with type "string" finds
        // that package's R.string.app_name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringIdByName(Context context, String name) {
        return getIdByName(context, name, "string");
    }

    public static int getStyleIdByName(Context context, String name) {
        return getIdByName(context, name, "style");
    }

    public static int getColorIdByName(Context context, String name) {
        return getIdByName(context, name, "color");
    }

    public static int getLayoutIdByName(Context context, String name) {
        return getIdByName(context, name, "layout");
    }

    public static int getViewIdByName(Context context, String name) {
        return getIdByName(context, name, "id");
    }
}
