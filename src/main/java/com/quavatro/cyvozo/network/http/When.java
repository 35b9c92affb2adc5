package com.quavatro.cyvozo.network.http;

/**
 * When a request field annotated with UrlBuilder.ParamField is sent.
 */
public enum When {
    ALWAYS
}
