/*
 * Builds the result in one StringBuilder. Each map is copied into a TreeMap keyed by
 * String.valueOf of its keys, so the order does not depend on the map's own iteration order. Keys
 * and values are appended as plain text without URL encoding.
 */
package com.quavatro.cyvozo.network.builder;

import java.util.Map;
import java.util.TreeMap;

/**
 * Joins a URL and parameter maps into "url?k=v&k=v", each map's keys in sorted order, maps in argument order.
 * Null maps and null values are skipped.
 */
public final class UrlParamsJoiner {
    private static final UrlParamsJoiner INSTANCE = new UrlParamsJoiner();

    public static UrlParamsJoiner getInstance() {
        return INSTANCE;
    }

    private UrlParamsJoiner() {
    }

    public StringBuilder join(String url, Map... maps) {
        StringBuilder b = new StringBuilder(url == null ? "" : url);
        // If the URL already has a query, the first pair starts with '&': "a?x=1" plus {b=2} gives
        // "a?x=1&b=2".
        boolean first = b.indexOf("?") < 0;
        if (maps != null) {
            for (Map<?, ?> map : maps) {
                if (map == null) {
                    continue;
                }
                for (Map.Entry<String, Object> e : sorted(map).entrySet()) {
                    if (e.getValue() == null) {
                        continue;
                    }
                    b.append(first ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
                    first = false;
                }
            }
        }
        return b;
    }

    private static TreeMap<String, Object> sorted(Map<?, ?> map) {
        TreeMap<String, Object> t = new TreeMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Distinct keys that print the same collapse into one entry, and the one iterated last
            // wins.
            t.put(String.valueOf(e.getKey()), e.getValue());
        }
        return t;
    }
}
