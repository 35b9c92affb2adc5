/*
 * Turns a BaseRequest, or maps taken from it, into OkHttp request bodies for the POST formats
 * buildRequest supports: URL-encoded form fields, a raw byte array, JSON, or JSON sent as plain
 * text.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBodyConvert {
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public final static MediaType TEXT_ONLY = MediaType.parse("text/plain");

    /**
     * Each top-level field of the request object, as serialized by SafeJsonUtils, becomes a form
     * field, then each reqBody entry is appended with toString(). FormBody adds rather than
     * replaces, so a key present in both is sent twice. A JSON parse failure is printed and drops
     * the object's remaining fields but not reqBody's.
     */
    public static RequestBody convertForForm(BaseRequest req) {
        FormBody.Builder builder = new FormBody.Builder();

        String json = SafeJsonUtils.toJson(req);
        NetworkLogger.d(json);

        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = object.getString(key);
                builder.add(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (req.reqBody != null) {
            Set<String> keys = req.reqBody.keySet();
            for (String key : keys) {
                Object value = req.reqBody.get(key);
                builder.add(key, value.toString());
            }
        }
        return builder.build();
    }

    /**
     * Expects a map with at most one entry whose value is a byte[]: a larger map throws
     * IllegalArgumentException, and an empty one yields an empty body. The bytes are sent as
     * text/plain with UTF-8.
     */
    public static RequestBody convertForByte(Map<String, Object> byteParam) {
        byte[] contentParam = new byte[] {};
        Iterator<String> it = byteParam.keySet().iterator();

        if (byteParam.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (it.hasNext()) {
            String key = it.next();
            contentParam = (byte[]) byteParam.get(key);
        }

        return RequestBody.create(TEXT, contentParam);
    }

    /**
     * A null or empty reqBody yields a zero-length body.
     */
    public static RequestBody convertForJSON(BaseRequest req) {
        String json = "";

        if (req.reqBody != null && req.reqBody.size() > 0) {
            json = SafeJsonUtils.toJson(req.reqBody);
        }

        return RequestBody.create(JSON, json);
    }

    /**
     * Produces the same JSON as convertForJSON but typed text/plain; reqBody must be non-null
     * because size() is called on it directly.
     */
    public static RequestBody mapForBody(Map<String, Object> reqBody) {
        String json = "";

        if (reqBody.size() > 0) {
            json = SafeJsonUtils.toJson(reqBody);
        }

        return RequestBody.create(TEXT, json);
    }
}
