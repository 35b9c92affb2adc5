/*
 * OkHttp interceptor that puts the common key-value pairs from HttpClient onto each outgoing
 * request as URL query parameters, then passes the rebuilt request on down the chain.
 */
package com.galleza.android.network;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import com.quavatro.cyvozo.mechanism.http.HttpClient;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通用参数注入
 */
public class CommonParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = addCommonParams(chain.request());
        return chain.proceed(request);
    }

    private Request addCommonParams(Request request) {
        Request.Builder builder = request.newBuilder();
        HttpUrl.Builder urlBuilder = request.url().newBuilder();

        // Each entry ends up in the query string, not in the request headers.
        Map<String, String> params = HttpClient.getInstance().getCommonHeaders();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            // Removing first makes each common key appear once. A URL holding ?uid=1&uid=2, with a
            // common value uid=9, ends with just uid=9, where adding alone would append a third
            // value. An empty map leaves the URL's parameters as they were.
            urlBuilder.removeAllQueryParameters(entry.getKey());
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        builder.url(urlBuilder.build());
        return builder.build();
    }
}
