/*
 * Wraps one shared Gson instance so callers can convert objects to JSON and back, getting null
 * instead of an exception for empty input or any parse failure.
 */
package com.quavatro.cyvozo.json;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static <E> E fromJson(String s, Class<E> clazz) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // Failures are swallowed without logging, so a null result cannot tell malformed JSON from
        // an empty string.
        try {
            return gson.fromJson(s, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <E> E fromJson(String s, Type type) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            return gson.fromJson(s, type);
        } catch (Exception e) {
            return null;
        }
    }
}
