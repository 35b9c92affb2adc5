/*
 * Upload request that BaseRequest.build() sends with the HTTP PUT method.
 */
package com.quavatro.cyvozo.network.http.request;

/**
 * Upload by HTTP PUT.
 */
public class PutRequest extends BaseRequest {
    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "PUT";
    }
}
