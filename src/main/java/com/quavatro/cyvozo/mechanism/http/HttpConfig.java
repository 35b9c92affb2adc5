package com.quavatro.cyvozo.mechanism.http;

import java.util.Map;

/**
 * Request settings shared by all builders.
 */
public class HttpConfig {

    private static final HttpConfig INSTANCE = new HttpConfig();

    public static HttpConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The common ("atom") parameters every url carries.
     */
    public Map<String, String> getAtomParams() {
        return HttpParamsHelper.getBaseParams(null);
    }
}
