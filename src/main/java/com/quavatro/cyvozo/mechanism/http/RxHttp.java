package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.base.utils.ResourceUtils2;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.NetworkClient;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.HttpResponse2;

import rx.Observable;

/**
 * Static shortcuts to NetworkClient bound to the application context. cacheType is passed through
 * unchanged.
 */
public class RxHttp {
    public static <T extends HttpResponse> Observable<T> request(IParamEntity paramEntity, T httpResponse, HttpCallback<T> callback, byte cacheType) {
        return NetworkClient.getInstance(ResourceUtils2.getAppContext()).request(paramEntity, httpResponse, callback, cacheType);
    }

    /**
     * Same call as request, typed for HttpResponse2 so the payload type E is kept.
     */
    public static <E> Observable<HttpResponse2<E>> requestWrapped(IParamEntity paramEntity, HttpResponse2<E> httpResponse, HttpCallback<HttpResponse2<E>> callback, byte cacheType) {
        return NetworkClient.getInstance(ResourceUtils2.getAppContext()).request(paramEntity, httpResponse, callback, cacheType);
    }

    /**
     * Routes to NetworkClient.requestPost instead of request.
     */
    public static <T extends HttpResponse> Observable<T> requestPost(IParamEntity paramEntity, T httpResponse, HttpCallback<T> callback, byte cacheType) {
        return NetworkClient.getInstance(ResourceUtils2.getAppContext()).requestPost(paramEntity, httpResponse, callback, cacheType);
    }
}
