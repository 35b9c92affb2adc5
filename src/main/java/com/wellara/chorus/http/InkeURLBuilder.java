/*
 * Configures the network layer's default URL builder with request type 0 and the shared atom
 * parameters. It builds a hashed cache key from the URL and both parameter maps, maps URLs to
 * server URLs through ServiceInfoManager and adds an ast=1 common parameter for some requests. URL
 * encryption passes the URL through unchanged.
 */
package com.wellara.chorus.http;

import android.text.TextUtils;

import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.serviceinfo.ServiceInfoManager;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.HashUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.CacheKeyBuilder;

import java.util.HashMap;
import java.util.Map;

public class InkeURLBuilder extends DefaultURLBuilder {


    public InkeURLBuilder() {
        setRequestType((byte) 0);
        setAtomParamsMap(AppServices.AtomParamsManager.getInstance().getAtomParamsMap());
    }

    /**
     * After parsing, the cache key is recomputed with the rule below.
     */
    @Override
    public void parseAfter() {
        parseCacheKey();
    }

    /**
     * 自定义 CacheKey的生成规则
     */
    @Override
    public void parseCacheKey() {
        setCacheKey(parseCacheKey(url, commonParamsMap, paramsMap));
    }

    /**
     * An empty key from CacheKeyBuilder stays empty; any other key is replaced by its HashUtils
     * hash, so equal URL and parameters give equal keys.
     */
    private String parseCacheKey(String url, Map... extras) {
        CacheKeyBuilder.getInstance();
        String cacheKey = CacheKeyBuilder.getInstance().buildCacheKey(url, extras);

        return StringUtils.isEmpty(cacheKey) ? "" : HashUtils.hash(cacheKey.getBytes());
    }

    // 将RedirectUrl转化为对应的服务器url
    @Override
    public String parseUrlInterceptor(String url) {
        // An empty or null URL gives null instead of a lookup.
        if (!StringUtils.isEmpty(url)) {
            return ServiceInfoManager.getInstance().getServerUrl(url);
        }
        return null;
    }

    @Override
    public Map<String, String> getHttpsCommonParams() {
        String url = this.url;
        // The https check ignores case, so a URL starting with HTTPS also counts.
        boolean isHttps = !TextUtils.isEmpty(url) ? url.toLowerCase().startsWith("https") : false;

        if (!TextUtils.isEmpty(url)) {
            // Returns a new map holding ast=1 for the service-info endpoint when ast_switch is on
            // for the current login state, or for any https URL; otherwise returns null.
            if (url.contains("serviceinfo/info") && ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLogin(), "ast_switch")) {
                HashMap<String, String> map = new HashMap<String, String>();
                if (url.contains("serviceinfo/info") && ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLogin(), "ast_switch")) {
                    map.put("ast", "1");
                    return map;
                }
            }
            if (isHttps) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ast", "1");
                return map;
            }
        }
        return null;
    }

    @Override
    public String urlEncryption(String url) {
        return url;
    }
}
