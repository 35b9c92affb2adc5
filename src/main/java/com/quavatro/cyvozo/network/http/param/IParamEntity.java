package com.quavatro.cyvozo.network.http.param;

/**
 * A request: its class carries UrlBuilder.RequestInfo and its fields are the request parameters.
 */
public interface IParamEntity {
}
