package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.response.HttpResponse;

/**
 * Result of one HTTP request: onSuccess gets the parsed response when the server answered with success,
 * onFail gets the error code (the server's dm_error, or a negative transport code) and its message.
 */
public interface HttpCallback<T extends HttpResponse> {
    void onSuccess(T response);

    void onFail(int code, String message);
}
