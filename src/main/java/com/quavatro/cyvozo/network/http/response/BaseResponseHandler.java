package com.quavatro.cyvozo.network.http.response;

import org.json.JSONObject;

/**
 * Response that reads the body itself: {@link #parse(String)} runs {@link #parseResponse(String)}, which by
 * default reads dm_error / error_msg through {@link #parseJson(String)} and hands the object to
 * {@link #parseData(String, JSONObject)}; {@link #parseExtra(String, JSONObject)} sees every JSON answer last.
 */
public abstract class BaseResponseHandler extends HttpResponse<Object> {

    @Override
    public boolean parse(String rawData, JSONObject json) {
        success = errorCode == 0;
        parse(rawData);
        parseExtra(rawData, json);
        return success;
    }

    public void parse(String rawData) {
        parseResponse(rawData);
    }

    public void parseResponse(String rawData) {
        JSONObject json = parseJson(rawData);
        if (json != null) {
            success = parseData(rawData, json) && errorCode == 0;
        }
    }

    /** Reads dm_error and error_msg into errorCode / errorMessage; null (and failed) for a non-object body. */
    public JSONObject parseJson(String rawData) {
        try {
            JSONObject json = new JSONObject(rawData);
            errorCode = json.optInt("dm_error", 0);
            errorMessage = json.optString("error_msg", errorMessage);
            success = errorCode == 0;
            return json;
        } catch (Exception e) {
            success = false;
            return null;
        }
    }

    public boolean parseData(String rawData, JSONObject json) {
        return true;
    }

    public boolean parseExtra(String rawData, JSONObject json) {
        return false;
    }
}
