/*
 * Holds the process-wide application context and OkHttp client used by the request and download
 * code. init may run many times and overwrites only what it receives non-null. getOkHttpClient
 * lazily builds a default client if no client was ever supplied.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.ContextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Sets up the HTTP layer: the application context and the OkHttp client that every request uses (a default
 * client with 15 s timeouts when none is given).
 */
public final class NetworkInitializer {
    private static volatile Context appContext;
    private static volatile OkHttpClient okHttpClient;

    private NetworkInitializer() {
    }

    public static synchronized void init(OkHttpClient client, Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // Stores the application context when one is available, falling back to the given
            // context.
            appContext = app != null ? app : context;
        }
        if (client != null) {
            okHttpClient = client;
        }
    }

    public static void initialize(OkHttpClient client, Context context) {
        init(client, context);
    }

    public static Context getAppContext() {
        Context context = appContext;
        // Falls back to ContextUtils when init never received a context.
        return context != null ? context : ContextUtils.getContext();
    }

    public static OkHttpClient getOkHttpClient() {
        OkHttpClient client = okHttpClient;
        // Double-checked creation of the default client. A client passed to init later replaces it
        // for later calls.
        if (client == null) {
            synchronized (NetworkInitializer.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .build();
                }
                client = okHttpClient;
            }
        }
        return client;
    }
}
