package com.galleza.android.network;

/**
 * Services for interfaces that carry their base url in an ApiUrl annotation.
 */
public class HttpGo {
    public static <T> T createService(Class<T> service) {
        return RetrofitManager.getInstance().createService(service);
    }
}
