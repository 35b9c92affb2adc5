/*
 * Upload request that BaseRequest.build() sends with the HTTP POST method.
 */
package com.quavatro.cyvozo.network.http.request;

/**
 * Upload by HTTP POST.
 */
public class PostRequest extends BaseRequest {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
