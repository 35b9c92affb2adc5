/*
 * Builds an OkHttpClient whose host lookups go through HttpDnsResolver, then starts DnsRefresher
 * with that same client and the config URL provider. As a result, the config fetches also resolve
 * through the preferred-IP table.
 */
package com.quavatro.cyvozo.ikdnsoptimize;

import android.app.Application;

import com.quavatro.cyvozo.ikdnsoptimize.core.DnsRefresher;
import com.quavatro.cyvozo.ikdnsoptimize.core.DnsUrlProvider;
import com.quavatro.cyvozo.ikdnsoptimize.core.HttpDnsResolver;

import okhttp3.OkHttpClient;

public class DnsOptimizer {

    public static OkHttpClient createClient(Application app, OkHttpClient.Builder builder, DnsUrlProvider urlProvider) {
        OkHttpClient okHttpClient = builder.dns(new HttpDnsResolver()).build();
        DnsRefresher.getInstance().init(app, okHttpClient, urlProvider);
        return okHttpClient;
    }

}
