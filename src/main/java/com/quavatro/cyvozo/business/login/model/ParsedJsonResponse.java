/*
 * Response handler that turns the raw response text into an instance of the given class through
 * SafeJsonUtils and keeps it for getValue. parse calls parseJson first, so any exception it throws
 * skips parseData. An empty body also leaves the value as it was, which is null for a new handler.
 */
package com.quavatro.cyvozo.business.login.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.network.http.response.BaseResponseHandler;

import org.json.JSONObject;

public class ParsedJsonResponse<E> extends BaseResponseHandler {
    private static final String TAG = ParsedJsonResponse.class.getSimpleName();
    private Class<E> clazz;
    protected E value;

    public ParsedJsonResponse(Class<E> clazz) {
        this.clazz = clazz;
    }

    public E getValue() {
        return this.value;
    }

    @Override
    public void parse(String rawData) {
        try {
            JSONObject dataJSON = parseJson(rawData);
            if (!TextUtils.isEmpty(rawData)) {
                parseData(rawData, dataJSON);
            }
        } catch (Exception e) {
            // parse failures leave the value unset
        }
    }

    @Override
    public boolean parseData(String rawData, JSONObject dataJSON) {
        // The whole raw string is deserialized rather than dataJSON, and the method returns true
        // only when a non-null object results.
        this.value = SafeJsonUtils.fromJson(rawData, this.clazz);
        return this.value != null;
    }
}
