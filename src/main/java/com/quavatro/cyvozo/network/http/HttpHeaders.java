/*
 * Ordered header map. put chains and drops null names or values; a repeated name keeps its first
 * position but takes the new value.
 */
package com.quavatro.cyvozo.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers in the order they were put.
 */
public class HttpHeaders {
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public HttpHeaders put(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public String get(String name) {
        return headers.get(name);
    }

    public Map<String, String> toMap() {
        return headers;
    }
}
