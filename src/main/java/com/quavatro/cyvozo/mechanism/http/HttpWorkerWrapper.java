package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import rx.Observable;

/**
 * GET and POST requests described by a param entity, see {@link RxHttp}.
 */
public class HttpWorkerWrapper {

    public static <T extends HttpResponse> Observable<T> get(IParamEntity paramEntity, T httpResponse,
                                                             HttpCallback<T> callback, byte cacheType) {
        return RxHttp.request(paramEntity, httpResponse, callback, cacheType);
    }

    public static <T extends HttpResponse> Observable<T> post(IParamEntity paramEntity, T httpResponse,
                                                              HttpCallback<T> callback, byte cacheType) {
        return RxHttp.requestPost(paramEntity, httpResponse, callback, cacheType);
    }
}
