package com.quavatro.cyvozo.mechanism.event;

import java.util.Map;

/**
 * The query parameters of a certification callback link, posted on the EventBus.
 */
public class HeaderHolder {
    public Map<String, String> headers;
}
