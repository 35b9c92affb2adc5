package com.quavatro.cyvozo.json;

import java.lang.reflect.Type;

/**
 * JSON to and from objects without throwing: the {@link SafeJsonUtils} calls under the short name
 * some callers use (null when the text does not parse).
 */
public final class Jsons {
    private Jsons() {
    }

    public static String toJson(Object o) {
        return SafeJsonUtils.toJson(o);
    }

    public static <E> E fromJson(String s, Type type) {
        return SafeJsonUtils.fromJson(s, type);
    }

    public static <E> E fromJson(String s, Class<E> clazz) {
        return SafeJsonUtils.fromJson(s, clazz);
    }
}
