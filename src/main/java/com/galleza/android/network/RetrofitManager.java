/*
 * Process-wide holder that hands out Retrofit service proxies, keeping one Retrofit instance per
 * base URL. All instances share one builder, and so one OkHttpClient, made from the client factory
 * the first time a Retrofit is built. The base URL comes from the service's ApiUrl annotation when
 * present, and from the caller otherwise.
 */
package com.galleza.android.network;

import android.text.TextUtils;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import com.quavatro.cyvozo.common.util.UrlHostResolver;

public class RetrofitManager {
    /**
     * Keyed by the resolved base URL string, so two services with the same URL share one Retrofit.
     */
    private HashMap<String, Retrofit> serviceCache;
    private boolean initialized;
    private HttpClientFactory clientFactory;
    private Retrofit.Builder retrofitBuilder;

    private RetrofitManager() {
        serviceCache = new HashMap<>();
        initialized = false;
        clientFactory = new DefaultHttpClientFactory();
    }

    public static RetrofitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A present annotation always replaces the url argument, even a non-empty one. If the url is
     * still null or "" after that, IllegalArgumentException is raised.
     */
    public <T> T createService(String url, Class<T> service) {
        ApiUrl apiUrlAnnotation = service.getAnnotation(ApiUrl.class);
        if (apiUrlAnnotation != null) {
            url = resolveUrl(apiUrlAnnotation.url());
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url and service ApiUrl annotation both empty!!");
        }
        Retrofit retrofit = getRetrofit(url);
        return retrofit.create(service);
    }

    public <T> T createService(Class<T> service) {
        return createService(null, service);
    }

    /**
     * Takes effect only if called before the first service is created. Once retrofitBuilder
     * exists, later factories are never asked for a client.
     */
    public void setClientFactory(HttpClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }

    private Retrofit getRetrofit(String url) {
        Retrofit retrofit = null;
        if (serviceCache.containsKey(url)) {
            retrofit = serviceCache.get(url);
        }
        if (retrofit == null) {
            retrofit = buildRetrofit(url);
            serviceCache.put(url, retrofit);
        }
        return retrofit;
    }

    private Retrofit buildRetrofit(String url) {
        if (retrofitBuilder == null) {
            retrofitBuilder = createBuilder();
        }
        // The shared builder's base URL is overwritten on each call. build copies the current
        // settings, so earlier Retrofit instances keep their own URLs.
        return retrofitBuilder.baseUrl(url).build();
    }

    private Retrofit.Builder createBuilder() {
        OkHttpClient client = clientFactory.createClient();
        return new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .client(client);
    }

    private String resolveUrl(String apiUrl) {
        return UrlHostResolver.INSTANCE.resolveUrl(apiUrl);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the manager is created lazily
     * and only once, with the JVM's class initialization guarding it.
     */
    private static class InstanceHolder {
        private static RetrofitManager INSTANCE = new RetrofitManager();
    }
}
