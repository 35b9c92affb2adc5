/*
 * Describes one HTTP request: URL, GET or POST method, connect timeout, entity class, cache
 * settings, whether common atom parameters are attached, and a HttpParams bag of per-request
 * parameters. Callers fill the bag through addParam and read it back with get, contain or as JSON.
 * getUrl appends the request's own parameters to a GET URL. buildUrl first appends HttpClient's
 * common parameters when atom params are on, then the request's own parameters for GET.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.text.TextUtils;

import com.quavatro.cyvozo.atom.HttpParams;
import com.quavatro.cyvozo.common.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParams implements Serializable {
    private static final long serialVersionUID = 6363324205016433945L;
    public static final int GET = 0;
    public static final int POST = 1;
    /**
     * Defaults to GET. URL building treats every value other than GET like POST and adds no own
     * parameters to the URL.
     */
    private int mMethod = GET;
    private int mConnectTimeout;

    private final String mUrl;
    private final Class<?> mEntityClass;

    private final boolean mIsNeedCache;
    private final long mCacheTime;
    private final boolean mIsNeedAtomParams;

    private HttpParams mHttpParams = new HttpParams();

    /**
     * The constructors differ only in which fields they take. Fields not taken default to a null
     * entity class, no cache, cache time 0 and atom parameters on.
     */
    public RequestParams(String url) {
        mUrl = url;
        mEntityClass = null;
        mIsNeedCache = false;
        mCacheTime = 0;
        mIsNeedAtomParams = true;
    }

    public RequestParams(String url, Class<?> cls) {
        mUrl = url;
        mEntityClass = cls;
        mIsNeedCache = false;
        mCacheTime = 0;
        mIsNeedAtomParams = true;
    }

    public RequestParams(String url, Class<?> cls, boolean isNeedAtomParams) {
        mUrl = url;
        mEntityClass = cls;
        mIsNeedCache = false;
        mCacheTime = 0;
        mIsNeedAtomParams = isNeedAtomParams;
    }

    public RequestParams(String url, Class<?> cls, boolean isNeedCache, long cacheTime) {
        mUrl = url;
        mEntityClass = cls;
        mIsNeedCache = isNeedCache;
        mCacheTime = cacheTime;
        mIsNeedAtomParams = true;
    }

    public RequestParams(String url, boolean isNeedAtomParams) {
        mUrl = url;
        mEntityClass = null;
        mIsNeedCache = false;
        mCacheTime = 0;
        mIsNeedAtomParams = isNeedAtomParams;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public void setMethod(int method) {
        mMethod = method;
    }

    public int getMethod() {
        return mMethod;
    }

    public Class<?> getEntityClass() {
        return mEntityClass;
    }

    public boolean isNeedCache() {
        return mIsNeedCache;
    }

    public long getCacheTime() {
        return mCacheTime;
    }

    public boolean isNeedAtomParams() {
        return mIsNeedAtomParams;
    }

    public HttpParams getHttpParams() {
        return mHttpParams;
    }

    /**
     * Each key is copied as a string through optString, so numbers, booleans and nested JSON
     * arrive as their string forms. Any exception, such as from a null params, is printed, and
     * keys copied before it stay in place.
     */
    public RequestParams addParam(HttpParams params) {
        try {
            JSONObject json = params.getJsonObj();
            if (json != null) {
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = json.optString(key);
                    addParam(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void addParam(String key, String value) {
        mHttpParams.put(key, value);
    }

    public void addParam(String key, int value) {
        mHttpParams.put(key, value);
    }

    public void addParam(String key, long value) {
        mHttpParams.put(key, value);
    }

    public void addParam(String key, boolean value) {
        mHttpParams.put(key, value);
    }

    public void addParam(String key, JSONArray object) {
        mHttpParams.put(key, object);
    }

    public void addParam(String key, JSONObject object) {
        mHttpParams.put(key, object);
    }

    /**
     * Returns null when the lookup yields null or throws, because the exception from toString or
     * get is caught here.
     */
    public String get(String key) {
        try {
            return mHttpParams.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only rewrites a key that is already present; an absent key is not added. With no parameter
     * object the iterator is null, and the resulting exception is caught, so nothing happens.
     */
    public void replace(String key, String value) {
        try {
            Iterator<String> it = getIterator();
            while (it.hasNext()) {
                String iterkey = it.next();
                if (iterkey.equals(key)) {
                    mHttpParams.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan over the keys. Returns false when there is no parameter object or the scan
     * throws.
     */
    public boolean contain(String target) {
        try {
            Iterator<String> it = getIterator();
            while (it.hasNext()) {
                String iterkey = it.next();
                if (iterkey.equals(target)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when HttpParams has no JSON object. getUrl and buildUrl check for this, while replace
     * and contain rely on their catch blocks.
     */
    public Iterator<String> getIterator() {
        if (getJSONObject() != null) {
            return getJSONObject().keys();
        } else {
            return null;
        }
    }

    public JSONObject getJSONObject() {
        return mHttpParams.getJsonObj();
    }

    /**
     * 组装成带参数的url
     */
    public String getUrl() {

        final String cur = mUrl;

        // Returns the bare URL when it is empty, when no parameter object exists, or when the
        // method is not GET.
        if (StringUtils.isEmpty(cur) || getIterator() == null || getMethod() != GET) {
            return cur;
        }

        JSONObject params = this.getJSONObject();
        Iterator<String> it = this.getIterator();
        StringBuilder sb = new StringBuilder(cur);
        if (!cur.contains("?")) {
            sb.append("?");
        }

        while (it.hasNext()) {
            String key = it.next();
            String value = params.optString(key);
            if (value != null) {
                if (sb.charAt(sb.length() - 1) != '?') {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                try {
                    // URLEncoder uses form encoding, so a space becomes "+". UTF-8 is a charset
                    // every Java platform must support, so the raw-value fallback is not expected
                    // to run.
                    sb.append(URLEncoder.encode(value, UTF_8));
                } catch (UnsupportedEncodingException e) {
                    sb.append(value);
                    e.getMessage();
                }
            }
        }
        return sb.toString();
    }

    public String getOriginUrl() {
        return mUrl;
    }

    /**
     * Adds HttpClient's common parameters, read from DeviceInfoManager's current state, for any
     * method. The URL comes back unchanged when it is empty or atom parameters are off.
     */
    private String buildAtomParamsUrl() {
        final String url = mUrl;
        if (StringUtils.isEmpty(mUrl) || !isNeedAtomParams() || !isNeedAtomParams()) {
            return url;
        } else {
            StringBuilder sb = new StringBuilder(url);
            // Chooses the separator. "?" is added when the URL has none. "&" is added when the URL
            // has a non-empty query, or has no query but a fragment with "?" (such as
            // "h/#/p?x=1"), unless it already ends with "&". A URL ending in "?" gets nothing, and
            // one that URI.create rejects also gets nothing.
            if (!url.contains("?")) {
                sb.append("?");
                //检查url,避免使用"?"多于一个,倒置url组装不一致
            } else {
                try {
                    URI tempUri = URI.create(url);

                    String query = tempUri.getQuery();
                    String lastChar = url.substring(url.length() - 1);

                    if (!StringUtils.isEmpty(query)) {
                        if (!lastChar.equals("&")) {
                            sb.append("&");
                        }
                    } else {
                        if (!TextUtils.isEmpty(tempUri.getFragment()) && tempUri.getFragment().contains("?")) {
                            if (!lastChar.equals("&")) {
                                sb.append("&");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // "&" follows a pair only while more keys remain, so this part ends with the last
            // value and has no trailing separator.
            JSONObject params = HttpClient.getInstance().getCommonParams().getJsonObj();
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = params.optString(key);
                if (value != null) {
                    sb.append(key);
                    sb.append("=");
                    try {
                        sb.append(URLEncoder.encode(value, UTF_8));
                    } catch (UnsupportedEncodingException e) {
                        sb.append(value);
                        e.getMessage();
                    }
                    if (it.hasNext()) {
                        sb.append("&");
                    }
                }
            }
            return sb.toString();
        }
    }


    private static final String UTF_8 = "UTF-8";

    public String buildUrl() {
        final String cur = buildAtomParamsUrl();
        if (StringUtils.isEmpty(cur) || getIterator() == null || getMethod() != GET) {
            return cur;
        }

        JSONObject params = this.getJSONObject();
        Iterator<String> it = this.getIterator();
        StringBuilder sb = new StringBuilder(cur);
        if (!cur.contains("?")) {
            sb.append("?");
            //检查url,避免使用"?"多于一个,倒置url组装不一致
        } else {
            try {
                URI tempUri = URI.create(cur);

                String query = tempUri.getQuery();
                String lastChar = cur.substring(cur.length() - 1, cur.length());

                if (!StringUtils.isEmpty(query) || (!TextUtils.isEmpty(tempUri.getFragment()) && tempUri.getFragment().contains("?"))) {
                    if (!lastChar.equals("&")) {
                        sb.append("&");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        while (it.hasNext()) {
            String key = it.next();
            String value = params.optString(key);
            if (value != null) {
                sb.append(key);
                sb.append("=");
                try {
                    sb.append(URLEncoder.encode(value, UTF_8));
                } catch (UnsupportedEncodingException e) {
                    sb.append(value);
                    e.getMessage();
                }
                if (it.hasNext())
                    sb.append("&");
            }
        }
        String reslut = sb.toString();
        if (reslut.endsWith("&")) {
            reslut = reslut.substring(0, reslut.length() - 1);
        }
        return reslut;
    }

    public String transParamsToJson() {
        return mHttpParams.toJsonString();
    }

    public JSONObject transToJson() {
        return mHttpParams.toJson();
    }

    @Override
    public String toString() {
        return "RequestParams{" +
                "mMethod=" + mMethod +
                ", mConnectTimeout=" + mConnectTimeout +
                ", mUrl='" + mUrl + '\'' +
                ", mEntityClass=" + mEntityClass +
                ", mIsNeedCache=" + mIsNeedCache +
                ", mCacheTime=" + mCacheTime +
                ", mIsNeedAtomParams=" + mIsNeedAtomParams +
                ", mHttpParams=" + transParamsToJson() +
                '}';
    }
}
