/*
 * Builds the table url from a host, a path and query params, runs one synchronous OkHttp call and
 * decodes the JSON into a DomainBean with Gson. Any answer it won't accept comes back as null.
 */
package com.galleza.common.network.domain.request;

import com.galleza.common.network.domain.entity.DomainBean;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the domain table from one host (blocking; DomainManager runs it on the io scheduler).
 */
public class DomainRepository {
    private final OkHttpClient client;
    private final Gson gson = new Gson();

    private DomainRepository(OkHttpClient client) {
        this.client = client;
    }

    public static DomainRepository get(OkHttpClient client) {
        return new DomainRepository(client);
    }

    /**
     * GET http://host + path with the params as query; the table when code is 0 and it has
     * entries, else null.
     */
    public DomainBean getDomain(String host, String path, Map<String, String> params) throws IOException {
        String base = host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
        HttpUrl url = HttpUrl.parse(base + path);
        // HttpUrl.parse returns null for an unparsable url; turning that into an IOException lets
        // callers handle it like a network failure.
        if (url == null) {
            throw new IOException("bad domain url: " + base + path);
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter encodes keys and values, so params need no escaping.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        // try-with-resources closes the response and its body on every path.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // HTTP errors and missing bodies give null rather than an exception; network failures
            // and bad urls throw IOException, and malformed JSON surfaces as Gson's unchecked
            // exception.
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            DomainBean bean = gson.fromJson(body.string(), DomainBean.class);
            if (bean == null || bean.code != 0 || bean.data == null || bean.data.isEmpty()) {
                return null;
            }
            return bean;
        }
    }
}
