package com.quavatro.cyvozo.network.http.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request described by values instead of an annotated class: a URL key and a parameter map.
 */
public class ParamEntityInternal implements IParamEntity {
    public final Info info;

    public ParamEntityInternal(String urlKey) {
        this.info = new Info(urlKey);
    }

    public static class Info {
        /** URL key such as "App_HOST/api/x", or a full URL. */
        public String value;
        public final Map<String, Object> params = new LinkedHashMap<>();

        public Info(String value) {
            this.value = value;
        }
    }
}
