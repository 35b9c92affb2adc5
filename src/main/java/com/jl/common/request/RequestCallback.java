package com.jl.common.request;

import com.jl.common.proxy.ErrorMessage;

import org.json.JSONObject;

/**
 * Result of RequestApi.postAsync, on the main thread. onSuccess gets the response's data object.
 */
public interface RequestCallback {
    void onSuccess(JSONObject json);

    void onFailure(ErrorMessage error);
}
