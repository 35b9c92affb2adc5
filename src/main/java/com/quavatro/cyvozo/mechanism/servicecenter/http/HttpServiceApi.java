/*
 * Service interface for sending HTTP requests chosen by an int type, with results delivered to an
 * HttpCallback.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.http;

import android.content.Context;

import com.quavatro.cyvozo.network.http.HttpCallback;

public interface HttpServiceApi {
    public void request(Context context, int type, HttpCallback callback);

    /**
     * Sends one named parameter; its value comes after the callback in the argument list.
     */
    public void requestWithParams(Context context, int type, String paramName, HttpCallback callback, String paramValue);
}
