/*
 * Resolves a request object into a UrlBuilder (reflectively, from its RequestInfo annotation and
 * fields), turns that into an OkHttp Request, and runs it in perform with an optional retry loop
 * and a HttpCacheStore fallback. execute wraps perform in an Observable and routes the filled
 * response to the callback; the request, requestPost, get, post and send entry points only pick
 * the method. The HttpResponse passed in is the object filled and returned, so each call needs its
 * own response instance.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.cache.HttpCacheStore;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;
import com.quavatro.cyvozo.network.utils.CacheKeyUtils;
import com.quavatro.cyvozo.network.builder.CacheKeyBuilder;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Sends requests described by request classes (ParamEntity subclasses carrying UrlBuilder.RequestInfo) with
 * OkHttp and parses the answers into HttpResponse objects.
 * <p>
 * The returned Observable is cold: the request goes out on an IO thread when it is subscribed, and the
 * response (successful or not: check isSuccess()) is delivered on the main thread, after the callback got
 * onSuccess or onFail. A GET carries the common and request parameters in the query; a POST carries the common
 * parameters in the query and the request parameters as a JSON body. With cacheType other than 0 (or a
 * cacheable request) a successful body is kept, and a request that gets no answer falls back to the kept body
 * while it is younger than the request's cache timeout.
 */
public class NetworkClient {
    /**
     * Turns off caching by cacheType; a builder reporting isCacheable() can still enable it.
     */
    public static final byte CACHE_NONE = 0;

    static final String METHOD_GET = "GET";
    static final String METHOD_POST = "POST";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final Gson GSON = new Gson();

    /**
     * A singleton separate from the one HttpClient keeps.
     */
    private static volatile NetworkClient instance;

    protected NetworkClient() {
    }

    public static NetworkClient getInstance(Context context) {
        // init with a null client only records the context; it never replaces a configured client.
        NetworkInitializer.init(null, context);
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    public <T extends HttpResponse> Observable<T> request(IParamEntity param, T response, HttpCallback<T> callback, byte cacheType) {
        return execute(METHOD_GET, param, response, callback, cacheType);
    }

    public <T extends HttpResponse> Observable<T> requestPost(IParamEntity param, T response, HttpCallback<T> callback, byte cacheType) {
        return execute(METHOD_POST, param, response, callback, cacheType);
    }

    public <T extends HttpResponse> Observable<T> get(IParamEntity param, T response, HttpCallback<T> callback, byte cacheType) {
        return execute(METHOD_GET, param, response, callback, cacheType);
    }

    public <T extends HttpResponse> Observable<T> post(IParamEntity param, T response, HttpCallback<T> callback, byte cacheType) {
        return execute(METHOD_POST, param, response, callback, cacheType);
    }

    /** Sends the request as a GET. */
    public <T extends HttpResponse> Observable<T> send(IParamEntity param, T response, HttpCallback<T> callback, byte cacheType) {
        return execute(METHOD_GET, param, response, callback, cacheType);
    }

    public Context getApplicationContext() {
        return NetworkInitializer.getAppContext();
    }

    protected <T extends HttpResponse> Observable<T> execute(final String method, final IParamEntity param, final T response,
                                                            final HttpCallback<T> callback, final byte cacheType) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                // Failures perform catches are written into response. They reach subscribers as an
                // emitted item, not through onError.
                perform(method, param, response, cacheType);
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<T>() {
            @Override
            public void call(T r) {
                // The callback is optional; subscribers still receive the response.
                if (callback == null) {
                    return;
                }
                if (r.isSuccess()) {
                    callback.onSuccess(r);
                } else {
                    callback.onFail(r.errorCode, r.errorMessage);
                }
            }
        });
    }

    /** Builds the request, sends it (with retries and cache) and fills response. Runs on the calling thread. */
    public <T extends HttpResponse> T perform(String method, IParamEntity param, T response, byte cacheType) {
        response.setRequestParam(param);
        UrlBuilder builder;
        try {
            builder = buildUrl(param);
        } catch (RuntimeException e) {
            AppLogger.error(e, "NetworkClient: bad request %s", param);
            response.fail(HttpResponse.ERROR_PARSE, e.getMessage());
            return response;
        }
        if (!builder.isParseSuccess()) {
            response.fail(HttpResponse.ERROR_PARSE, "no url for " + param.getClass().getName());
            return response;
        }
        Request request;
        try {
            // A ParamByteEntity is always sent as a raw-bytes POST, whatever method was asked for.
            request = param instanceof ParamByteEntity
                    ? buildBytesRequest(builder, ((ParamByteEntity) param).bytes)
                    : buildRequest(method, builder);
        } catch (IllegalArgumentException e) {
            response.fail(HttpResponse.ERROR_PARSE, "bad url " + builder.getUrl());
            return response;
        }
        // Example: cacheType 0 with an AbstractURLBuilder whose isCacheable() returns true still
        // stores and falls back to the cache.
        boolean cacheable = cacheType != CACHE_NONE
                || (builder instanceof com.quavatro.cyvozo.network.builder.AbstractURLBuilder
                && ((com.quavatro.cyvozo.network.builder.AbstractURLBuilder) builder).isCacheable());
        String cacheKey = cacheable ? cacheKeyOf(builder) : null;

        // With no retry strategy there is exactly one attempt.
        RetryStrategy retry = builder.isReTry() ? builder.getRetryStrategy() : null;
        int attempt = 0;
        IOException lastError;
        while (true) {
            try {
                OkHttpClient client = NetworkInitializer.getOkHttpClient();
                // Only IOException leads to a retry. An answered request, even with status 500,
                // goes to onResponse and returns without retry or cache fallback.
                try (Response httpResponse = client.newCall(request).execute()) {
                    ResponseBody body = httpResponse.body();
                    String text = body != null ? body.string() : null;
                    boolean ok = response.onResponse(httpResponse.code(), text);
                    // Caches only when onResponse accepted the answer. The write time is stored
                    // under the key plus "#t" so cachedBody can check its age.
                    if (ok && cacheKey != null) {
                        HttpCacheStore.put(cacheKey, text);
                        HttpCacheStore.put(cacheKey + "#t", String.valueOf(System.currentTimeMillis()));
                    }
                    return response;
                }
            } catch (IOException e) {
                lastError = e;
            }
            attempt++;
            // Example: getMaxRetryCount 2 gives three calls. After the third failure attempt
            // becomes 3, which exceeds 2 and ends the loop.
            if (retry == null || attempt > retry.getMaxRetryCount()) {
                break;
            }
            // The interval is asked per retry number, starting at 1.
            long delay = retry.getRetryInterval(attempt);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and stops retrying, falling through to the cache
                    // and failure path.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        AppLogger.warn("NetworkClient %s %s failed: %s", method, request.url(), lastError);
        if (cacheKey != null) {
            String cached = cachedBody(cacheKey, builder.getCacheTimeout());
            // The cached body is parsed as if it were a fresh 200 answer. If onResponse rejects
            // it, the request fails as a network error.
            if (cached != null && response.onResponse(200, cached)) {
                return response;
            }
        }
        response.fail(HttpResponse.ERROR_NETWORK, lastError != null ? lastError.getMessage() : "network error");
        return response;
    }

    private static String cachedBody(String cacheKey, long maxAgeMs) {
        try {
            String text = HttpCacheStore.get(cacheKey + "#t");
            // Example: with a 60000 ms timeout, a body stored 90000 ms ago is too old and yields
            // null. A missing or unparsable timestamp also yields null.
            if (text == null || System.currentTimeMillis() - Long.parseLong(text) > maxAgeMs) {
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return HttpCacheStore.get(cacheKey);
    }

    private static String cacheKeyOf(UrlBuilder builder) {
        // A key the builder supplies wins. Otherwise the key is built from the url and both
        // parameter maps and then encoded.
        String key = builder.getCacheKey();
        if (TextUtils.isEmpty(key)) {
            key = CacheKeyUtils.encode(CacheKeyBuilder.getInstance()
                    .buildCacheKey(builder.getUrl(), builder.getCommonParams(), builder.getParams()));
        }
        return key;
    }

    /** Reads the request class's RequestInfo and fields into its URL builder. */
    public static UrlBuilder buildUrl(IParamEntity param) {
        if (param == null) {
            throw new IllegalArgumentException("request is null");
        }
        // Internal entities carry their RequestInfo directly, so no annotation lookup or field
        // reflection is done and parse gets null fields.
        if (param instanceof ParamEntityInternal) {
            DefaultURLBuilder builder = new DefaultURLBuilder();
            builder.parse(((ParamEntityInternal) param).info, null);
            return builder;
        }
        UrlBuilder.RequestInfo info = param.getClass().getAnnotation(UrlBuilder.RequestInfo.class);
        if (info == null) {
            throw new IllegalArgumentException(param.getClass().getName() + " has no @UrlBuilder.RequestInfo");
        }
        // The annotation chooses which UrlBuilder class resolves this request.
        UrlBuilder builder = newBuilder(info.builder());
        builder.parse(info, fieldsOf(param.getClass()), param);
        return builder;
    }

    private static UrlBuilder newBuilder(Class<? extends UrlBuilder> type) {
        try {
            Constructor<? extends UrlBuilder> constructor = type.getDeclaredConstructor();
            // setAccessible lets private no-arg constructors work. A builder without one becomes
            // an IllegalStateException, which perform reports as ERROR_PARSE.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /** Parameter fields of a request class and its superclasses below ParamEntity, by parameter name. */
    static Map<String, Field> fieldsOf(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<>();
        // Walks from the concrete class upward and stops at ParamEntity. Because containsKey skips
        // later duplicates, a subclass field wins over a superclass field of the same name.
        for (Class<?> c = type; c != null && c != Object.class && c != ParamEntity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                SerializedName name = field.getAnnotation(SerializedName.class);
                // A SerializedName value replaces the Java field name as the parameter name.
                String key = name != null ? name.value() : field.getName();
                if (!fields.containsKey(key)) {
                    fields.put(key, field);
                }
            }
        }
        return fields;
    }

    static Request buildRequest(String method, UrlBuilder builder) {
        HttpUrl base = HttpUrl.get(builder.getUrl());
        HttpUrl.Builder url = base.newBuilder();
        addQuery(url, builder.getCommonParams());
        // These extra common parameters go only on https URLs.
        if (base.isHttps()) {
            addQuery(url, builder.getHttpsCommonParams());
        }
        RequestBody body = null;
        if (METHOD_POST.equals(method)) {
            Map<String, Object> params = builder.getParams();
            // A null parameter map still sends "{}" so that the POST has a body.
            body = RequestBody.create(JSON, GSON.toJson(params != null ? params : new LinkedHashMap<String, Object>()));
        } else {
            addQuery(url, builder.getParams());
        }
        // urlEncryption may replace the finished URL; a null return keeps it as built.
        String finalUrl = builder.urlEncryption(url.build().toString());
        Request.Builder request = new Request.Builder().url(finalUrl != null ? finalUrl : url.build().toString());
        addHeaders(request, builder.getHeaderMap());
        // GET gets a null body and POST gets the JSON body, matching OkHttp's rule that POST needs
        // a body and GET must not have one.
        request.method(method, body);
        return request.build();
    }

    /** POST of raw bytes; the URL carries the common parameters. */
    static Request buildBytesRequest(UrlBuilder builder, byte[] bytes) {
        HttpUrl base = HttpUrl.get(builder.getUrl());
        HttpUrl.Builder url = base.newBuilder();
        addQuery(url, builder.getCommonParams());
        if (base.isHttps()) {
            addQuery(url, builder.getHttpsCommonParams());
        }
        String finalUrl = builder.urlEncryption(url.build().toString());
        Request.Builder request = new Request.Builder().url(finalUrl != null ? finalUrl : url.build().toString());
        addHeaders(request, builder.getHeaderMap());
        // Null bytes are sent as an empty body.
        return request.post(RequestBody.create(OCTET_STREAM, bytes != null ? bytes : new byte[0])).build();
    }

    private static void addHeaders(Request.Builder request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    // header() replaces any earlier value under the same name.
                    request.header(e.getKey(), e.getValue());
                }
            }
        }
    }

    private static void addQuery(HttpUrl.Builder url, Map<String, ?> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            // setQueryParameter replaces earlier values of the same name. Request parameters are
            // added last, so they override a common parameter with the same name.
            url.setQueryParameter(e.getKey(), queryValue(e.getValue()));
        }
    }

    /** Numbers, booleans and strings as text; lists, arrays, maps and objects as JSON. */
    static String queryValue(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            // Example: 5 becomes "5" and true becomes "true", while a list [1,2] goes through Gson
            // and becomes "[1,2]".
            return String.valueOf(value);
        }
        return GSON.toJson(value);
    }
}
