/*
 * Short way to get a service proxy whose base URL comes only from its ApiUrl annotation.
 */
package com.galleza.android.network;

public class ApiServiceCreator {
    public static <T> T create(Class<T> cls) {
        return RetrofitManager.getInstance().createService(cls);
    }
}
