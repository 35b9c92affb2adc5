package com.quavatro.cyvozo.network.builder;

import java.util.Map;

/**
 * Plain-text cache key of a request: its URL with the parameter maps joined in order.
 */
public final class CacheKeyBuilder {
    private static final CacheKeyBuilder INSTANCE = new CacheKeyBuilder();

    public static CacheKeyBuilder getInstance() {
        return INSTANCE;
    }

    private CacheKeyBuilder() {
    }

    public String buildCacheKey(String url, Map... maps) {
        return UrlParamsJoiner.getInstance().join(url, maps).toString();
    }
}
