/*
 * Stores request settings given through chained setters (atom params, atom headers, request type,
 * common HTTPS params) and returns them through the AbstractURLBuilder overrides. When parseAfter
 * runs, it rebuilds the cache key from the url and the common and request parameter maps,
 * overwriting whatever setCacheKey stored. URLs pass through urlEncryption unchanged.
 */
package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.utils.CacheKeyUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultURLBuilder extends AbstractURLBuilder {
    private Map<String, String> mAtomParamsMap;
    private LinkedHashMap<String, String> mAtomHeaderMap;
    /**
     * Stays 0 until setRequestType is called.
     */
    private byte mRequestType = 0;
    private Map<String, String> mHttpsCommonParams;
    private String cacheKey;

    public DefaultURLBuilder() {

    }

    public void setHttpsCommonParams(Map<String, String> httpsCommonParams) {
        this.mHttpsCommonParams = httpsCommonParams;
    }

    public DefaultURLBuilder setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public DefaultURLBuilder setAtomParamsMap(Map<String, String> map) {
        mAtomParamsMap = map;
        return this;
    }

    @Override
    protected Map<String, String> getAtomParamsMap() {
        return mAtomParamsMap;
    }

    public DefaultURLBuilder setAtomHeaderMap(LinkedHashMap<String, String> headerMap) {
        this.mAtomHeaderMap = headerMap;
        return this;
    }

    @Override
    protected LinkedHashMap<String, String> getAtomHeaderMap(String HTTPS_TOKEN) {
        return mAtomHeaderMap;
    }

    public DefaultURLBuilder setRequestType(byte requestType) {
        this.mRequestType = requestType;
        return this;
    }

    @Override
    protected void parseAfter(){
        parseCacheKey();
    }

    @Override
    public String urlEncryption(String url) {
        return url;
    }

    @Override
    public byte getReqType() {
        return mRequestType;
    }

    @Override
    public Map<String, String> getHttpsCommonParams() {
        return mHttpsCommonParams;
    }

    @Override
    public String parseUrlInterceptor(String url) {
        return null;
    }

    public void parseCacheKey() {
        // url, commonParamsMap and paramsMap are inherited fields, so the key reflects whatever
        // they hold at the moment of this call.
        cacheKey = parseCacheKey(url, commonParamsMap, paramsMap);
    }

    private String parseCacheKey(String domain, Map... maps) {

        // The shared UrlParamsJoiner joins the url and every given map into one string, and
        // CacheKeyUtils encodes that string into the key.
        StringBuilder b = UrlParamsJoiner.getInstance().join(domain, maps);

        return CacheKeyUtils.encode(b);
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }
}
