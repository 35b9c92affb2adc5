package com.quavatro.cyvozo.mechanism.http.build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link InkeURLBuilder} without the common device and user parameters ("atom") in the url, for
 * endpoints that take only the request's own fields.
 */
public class InkeUrlNoAstBuilder extends InkeURLBuilder {

    @Override
    protected Map<String, String> getAtomParamsMap() {
        return new LinkedHashMap<>();
    }
}
