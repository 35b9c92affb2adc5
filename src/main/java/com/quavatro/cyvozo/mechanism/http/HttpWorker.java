package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import rx.Observable;

/**
 * Sends a request described by a param entity, see {@link RxHttp}.
 */
public class HttpWorker {

    public static <T extends HttpResponse> Observable<T> request(IParamEntity paramEntity, T httpResponse,
                                                                 HttpCallback<T> callback, byte cacheType) {
        return RxHttp.request(paramEntity, httpResponse, callback, cacheType);
    }
}
