package com.quavatro.cyvozo.network.http;

import android.content.Context;

/**
 * The HTTP client of the app (see {@link NetworkClient}); newRequest gives a client for one request.
 */
public class HttpClient extends NetworkClient {
    private static volatile HttpClient instance;

    protected HttpClient() {
    }

    public static HttpClient getInstance(Context context) {
        NetworkInitializer.init(null, context);
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public static HttpClient newRequest(Context context) {
        NetworkInitializer.init(null, context);
        return new HttpClient();
    }
}
