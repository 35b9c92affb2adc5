package com.wellara.chorus.http;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import rx.Observable;

/**
 * Requests to the chorus servers. The request class's UrlBuilder.RequestInfo names the url key
 * (resolved through the service info) and its fields are the parameters. The returned Observable
 * sends when subscribed and delivers the filled response on the main thread, after callback (may
 * be null) was told the outcome.
 */
public final class ApiRequest {
    private ApiRequest() {
    }

    /**
     * GET with the parameters in the query.
     */
    public static <T extends HttpResponse> Observable<T> request(IParamEntity param, T response, HttpCallback<T> callback) {
        return HttpClient.getInstance(ResourceUtils.getAppContext()).request(param, response, callback, (byte) 0);
    }

    /**
     * POST with the parameters as a JSON body.
     */
    public static <T extends HttpResponse> Observable<T> send(IParamEntity param, T response, HttpCallback<T> callback) {
        return HttpClient.getInstance(ResourceUtils.getAppContext()).requestPost(param, response, callback, (byte) 0);
    }
}
