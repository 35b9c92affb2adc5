/*
 * Builds the OkHttpClient that RetrofitManager uses by default. It takes the TLS settings from
 * SslConfig, dispatches calls on a shared executor, adds the common-parameter and logging
 * interceptors, and sets fixed timeouts.
 */
package com.galleza.android.network;

import android.util.Log;

import com.galleza.common.okhttplog.IkOkHttpLogInterceptor;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class DefaultHttpClientFactory implements HttpClientFactory {

    private static void log(String message) {
        Log.i("HttpLog", message);
    }

    @Override
    public OkHttpClient createClient() {
        IkOkHttpLogInterceptor logInterceptor = new IkOkHttpLogInterceptor(DefaultHttpClientFactory::log);
        // Test servers log at BODY level, and every other build logs at BASIC level.
        logInterceptor.setLevel(ChannelConfig.isTestServer()
                ? IkOkHttpLogInterceptor.Level.BODY
                : IkOkHttpLogInterceptor.Level.BASIC);
        return new OkHttpClient.Builder()
                .sslSocketFactory(SslConfig.sslContext.getSocketFactory(), SslConfig.trustManager)
                .hostnameVerifier(SslConfig.hostnameVerifier)
                .dispatcher(new Dispatcher(ExecutorPools.SUBSCRIBER_EXECUTOR.get()))
                .addInterceptor(new CommonParamsInterceptor())
                .addInterceptor(logInterceptor)
                .callTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
    }
}
