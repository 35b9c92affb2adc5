/*
 * Supplies this app's hooks for the base URL builder: a cache key encoded from the URL and both
 * parameter maps, URL lookup by config key, shared HTTPS parameters and a retry policy of at most
 * two attempts. parseAfter recomputes the key from url, commonParamsMap and paramsMap as they
 * stand when it is called.
 */
package com.quavatro.cyvozo.mechanism.http.build;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.HttpParamsHelper;
import com.quavatro.cyvozo.network.builder.CacheKeyBuilder;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.Map;

public class InkeURLBuilder extends DefaultURLBuilder {

    public InkeURLBuilder() {
        super();
        setRequestType((byte) 0);
    }

    @Override
    protected void parseAfter() {
        parseCacheKey();
    }

    @Override
    public void parseCacheKey() {
        String key = parseCacheKey(url, commonParamsMap, paramsMap);
        setCacheKey(key);
    }

    /**
     * get cache key
     */
    private String parseCacheKey(String url, Map... maps) {
        return EncodeUtils.encode(CacheKeyBuilder.getInstance().buildCacheKey(url, maps));
    }

    @Override
    public String parseUrlInterceptor(String urlKey) {
        // A null or empty key yields null without touching the service config; otherwise the
        // config value stored under that key is returned.
        if (!StringUtils.isEmpty(urlKey)) {
            String get = ServiceInfoManager.getInstance().getConfigValue(urlKey);
            return get;
        }
        return null;
    }

    @Override
    public String urlEncryption(String secretUrl) {
        // The URL is returned unchanged; it is only logged, and only in debug builds.
        if (ContextUtils.isDebug())
            AppLogger.log("secretUrl：" + secretUrl);
        return secretUrl;
    }

    @Override
    public Map<String, String> getHttpsCommonParams() {
        return HttpParamsHelper.getCommonParams(url, HttpParamsHelper.getBaseParams(url));
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return new RetryStrategy() {
            @Override
            public long getRetryInterval(int count) {
                // Any count other than 1 or 2 yields 0 ms. nanoTime % 2000 adds jitter: a reading
                // ending in 1234567 gives 567, so a first retry waits 2567 ms.
                int time = 0;
                if (count == 1) {
                    // 第一次重试，延迟 2~4s
                    time = (int) (System.nanoTime() % 2000) + 2000;
                    AppLogger.logWithTag("HTTP", "retry interval: " + time);
                    return time;
                } else if (count == 2) {
                    // 第二次重试，延迟 5~7s
                    time = (int) (System.nanoTime() % 2000) + 5000;
                    AppLogger.logWithTag("HTTP", "retry interval: " + time);
                    return time;
                }

                return time;
            }

            @Override
            public int getMaxRetryCount() {
                // 最多重试2次
                return 2;
            }
        };
    }
}
