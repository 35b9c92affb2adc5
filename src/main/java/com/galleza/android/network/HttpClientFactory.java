/*
 * Lets RetrofitManager take a different OkHttpClient source through setClientFactory.
 */
package com.galleza.android.network;

import okhttp3.OkHttpClient;

public interface HttpClientFactory {
    OkHttpClient createClient();
}
