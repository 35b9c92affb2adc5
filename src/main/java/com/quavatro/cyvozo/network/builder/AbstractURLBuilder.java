/*
 * Base for builders that turn a request description into a URL, parameters and headers, which the
 * getters then expose. There are two entry points. One reads the RequestInfo annotation and the
 * entity's fields by reflection. The other takes a ready key and parameter map plus extra common
 * parameters. Both resolve the URL through the subclass interceptor, rebuild the common parameters
 * and headers from the subclass atom maps, set parseSuccess when a URL resulted, and then call
 * parseAfter. Each parse overwrites the shared fields, so the getters reflect only the most recent
 * parse.
 */
package com.quavatro.cyvozo.network.builder;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a request class into URL, parameters and headers. The URL key of RequestInfo (path, url, urlKey or
 * host) goes through {@link #parseUrlInterceptor(String)}; when that gives nothing the key itself is the URL
 * (subclasses resolve host keys such as "App_HOST/api/x"). A request's own requestUrl wins over both. The
 * fields become the parameters, the atom maps the common parameters and headers.
 */
public abstract class AbstractURLBuilder implements UrlBuilder {
    protected String urlKey;
    protected String url;
    protected Map<String, Object> paramsMap = new LinkedHashMap<>();
    protected Map<String, Object> commonParamsMap = new LinkedHashMap<>();
    protected LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
    protected boolean reTry;
    protected boolean parseSuccess;
    protected Priority priority = Priority.NORMAL;
    /**
     * Ten minutes in ms (10 * 60 * 1000 = 600000). The annotated parse replaces it; the other
     * parse leaves it, like reTry, priority and the need flags, at whatever the last annotated
     * parse set.
     */
    protected long cacheTimeout = 10 * 60 * 1000;
    protected boolean needSession;
    protected boolean needSign;
    protected boolean cacheable;

    protected abstract Map<String, String> getAtomParamsMap();

    protected abstract LinkedHashMap<String, String> getAtomHeaderMap(String HTTPS_TOKEN);

    /** Runs at the end of each parse, when url and both parameter maps are final. */
    protected void parseAfter() {
    }

    /** Maps a URL key to a URL; null leaves the key as it is. */
    public abstract String parseUrlInterceptor(String url);

    /**
     * Takes the first non-empty of path, url and urlKey, else host even if empty; with path and
     * url empty and urlKey "K", the key is "K".
     */
    static String urlKeyOf(RequestInfo info) {
        if (!TextUtils.isEmpty(info.path())) return info.path();
        if (!TextUtils.isEmpty(info.url())) return info.url();
        if (!TextUtils.isEmpty(info.urlKey())) return info.urlKey();
        return info.host();
    }

    @Override
    public void parse(RequestInfo info, Map<String, Field> groupKey, IParamEntity entityParams) {
        urlKey = urlKeyOf(info);
        // Only a ParamEntity carries requestUrl; a non-empty one skips the interceptor altogether.
        String requestUrl = entityParams instanceof ParamEntity ? ((ParamEntity) entityParams).requestUrl : null;
        url = !TextUtils.isEmpty(requestUrl) ? requestUrl : resolve(urlKey);
        reTry = info.reTry();
        priority = info.priority();
        cacheTimeout = info.cacheTimeout();
        needSession = info.needSession();
        needSign = info.needSign();
        cacheable = info.cacheable();
        // A fresh map on each parse keeps the fields of an earlier request out of this one.
        paramsMap = new LinkedHashMap<>();
        if (groupKey != null) {
            for (Map.Entry<String, Field> entry : groupKey.entrySet()) {
                try {
                    Field field = entry.getValue();
                    field.setAccessible(true);
                    Object value = field.get(entityParams);
                    // Null fields are left out, so an unset object field sends no key, while
                    // primitive fields are boxed and always sent.
                    if (value != null) {
                        paramsMap.put(entry.getKey(), value);
                    }
                } catch (IllegalAccessException e) {
                    // An unreadable field aborts the parse with an unchecked exception instead of
                    // producing a request with missing parameters.
                    throw new IllegalStateException("cannot read request field " + entry.getKey(), e);
                }
            }
        }
        fillCommon(null);
        // This only tests that some URL string exists; a key the interceptor did not map still
        // counts as success.
        parseSuccess = !TextUtils.isEmpty(url);
        parseAfter();
    }

    @Override
    public void parse(ParamEntityInternal.Info info, Map<String, String> common) {
        urlKey = info.value;
        url = resolve(urlKey);
        // A shallow copy, so later changes to info.params do not reach this builder's map.
        paramsMap = new LinkedHashMap<>(info.params);
        fillCommon(common);
        parseSuccess = !TextUtils.isEmpty(url);
        parseAfter();
    }

    private String resolve(String key) {
        String intercepted = parseUrlInterceptor(key);
        // An interceptor result of null or empty leaves the key itself as the URL.
        return !TextUtils.isEmpty(intercepted) ? intercepted : key;
    }

    private void fillCommon(Map<String, String> common) {
        commonParamsMap = new LinkedHashMap<>();
        Map<String, String> atom = getAtomParamsMap();
        if (atom != null) {
            commonParamsMap.putAll(atom);
        }
        if (common != null) {
            // Caller-supplied entries go in after the atom ones, so on a shared key the caller's
            // value wins.
            commonParamsMap.putAll(common);
        }
        headerMap = new LinkedHashMap<>();
        // The header map is always requested with an empty token argument here.
        LinkedHashMap<String, String> headers = getAtomHeaderMap("");
        if (headers != null) {
            headerMap.putAll(headers);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public long getCacheTimeout() {
        return cacheTimeout;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        // This base supplies no retry strategy; the reTry flag is exposed separately through
        // isReTry.
        return null;
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    @Override
    public boolean isReTry() {
        return reTry;
    }

    @Override
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public Map<String, Object> getParams() {
        return paramsMap;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        return commonParamsMap;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public boolean isNeedSession() {
        return needSession;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public boolean isCacheable() {
        return cacheable;
    }
}
