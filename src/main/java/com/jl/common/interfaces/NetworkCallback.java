package com.jl.common.interfaces;

/**
 * Result of one HTTP request made by NetworkUtils.
 */
public interface NetworkCallback {
    void onSuccess(int statusCode, byte[] body);

    /**
     * code is the HTTP status, or -1 when no response arrived.
     */
    void onFailure(int code, String body);
}
