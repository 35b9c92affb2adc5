package com.galleza.common.network.domain.request;

/**
 * Told about every finished domain request: host, HTTP code (or a failure code), time in ms and a
 * message.
 */
public interface OnDomainRequestCallback {
    void onRequestEnd(String host, int code, long timeSpan, String message);
}
