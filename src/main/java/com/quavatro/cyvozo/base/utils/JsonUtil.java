/*
 * Serialises any object to JSON text through one shared Gson instance with default settings.
 */
package com.quavatro.cyvozo.base.utils;

import com.google.gson.Gson;

/**
 * Objects as JSON text.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
