/*
 * Static entry points that pass a param entity, response object, callback and cache type straight
 * to the NetworkClient instance for the application context, and return its Observable. request
 * and requestWrapped call the same NetworkClient.request method and differ only in their generic
 * signatures. requestPost calls NetworkClient.requestPost instead.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.NetworkClient;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class RxHttp {
    public static <T extends HttpResponse> Observable<T> request(IParamEntity paramEntity, T httpResponse, HttpCallback<T> callback, byte cacheType) {
        // The client is looked up with the app context on every call, so this class keeps no state
        // of its own.
        return NetworkClient.getInstance(ContextUtils.getAppContext()).request(paramEntity, httpResponse, callback, cacheType);
    }

    /**
     * Same call as request, typed for ModelHttpResponse so the payload type E is kept.
     */
    public static <E> Observable<ModelHttpResponse<E>> requestWrapped(IParamEntity paramEntity, ModelHttpResponse<E> httpResponse, HttpCallback<ModelHttpResponse<E>> callback, byte cacheType) {
        return NetworkClient.getInstance(ContextUtils.getAppContext()).request(paramEntity, httpResponse, callback, cacheType);
    }

    public static <T extends HttpResponse> Observable<T> requestPost(IParamEntity paramEntity, T httpResponse, HttpCallback<T> callback, byte cacheType) {
        return NetworkClient.getInstance(ContextUtils.getAppContext()).requestPost(paramEntity, httpResponse, callback, cacheType);
    }
}
