/*
 * Collects request parameters in a JSON object that can be serialized, read back by key, exported
 * as JSON text or rendered as a URL-encoded query string. Each put overload ignores a null key
 * (and a null object value), swallows JSONException and returns this so calls can chain.
 */
package com.wellara.chorus.http;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpParams，包装JSONObject
 *
 * @see java.io.Serializable
 */
public class HttpParams implements Serializable {

    private static final long serialVersionUID = 371097199844879666L;

    /**
     * JSONObject is not Serializable, so this subclass writes its JSON text after the default
     * fields. On reading it parses that text and copies each key back in, and text that fails to
     * parse becomes an InvalidObjectException.
     */
    private class InKeJSONObject extends JSONObject implements Serializable {
        private static final long serialVersionUID = 9105657657077744500L;

        public InKeJSONObject() {
            super();
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(toString());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                JSONObject src = new JSONObject((String) in.readObject());
                Iterator<String> keys = src.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    put(name, src.get(name));
                }
            } catch (JSONException e) {
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }

    /**
     * Live parameter store; getJsonObj and toJson return this same object, so changes made through
     * them show up in every later output.
     */
    JSONObject jobj = new InKeJSONObject();

    public JSONObject getJsonObj() {
        return jobj;
    }

    /**
     * 添加key-value到参数
     */
    public HttpParams put(String key, String value) {
        // A null key or value is ignored rather than stored.
        if (key == null || value == null) {
            return this;
        }
        try {
            jobj.put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * 添加key-value到参数
     */
    public HttpParams put(String key, JSONArray value) {
        if (key == null || value == null) {
            return this;
        }
        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * 添加key-value到参数
     */
    public HttpParams put(String key, JSONObject value) {
        if (key == null || value == null) {
            return this;
        }
        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * 添加key-value到参数
     */
    public HttpParams put(String key, int value) {
        if (key == null) {
            return this;
        }
        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * 添加key-value到参数
     */
    public HttpParams put(String key, boolean value) {
        if (key == null) {
            return this;
        }
        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * 添加key-value到参数
     */
    public HttpParams put(String key, long value) {
        if (key == null) {
            return this;
        }
        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * 添加key-value到参数
     */
    public HttpParams put(String key, double value) {
        if (key == null) {
            return this;
        }
        try {
            // org.json rejects NaN and infinite doubles with JSONException, which is swallowed
            // here, so such a value is not added.
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * 获取参数
     */
    public Object get(String key) {
        // Returns null when the key is absent instead of throwing.
        try {
            return jobj.get(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        return jobj.toString();
    }

    public JSONObject toJson() {
        return jobj;
    }

    /**
     * 转成url的请求参数，方便打印信息
     */
    public String toUrlString() {
        // Joins key=value pairs with & in the order jobj.keys() yields them. Values come from
        // optString, so numbers, booleans and nested JSON appear as their text, and each value is
        // UTF-8 URL-encoded while keys are not. Example: a = "x y" and n = 2 give a=x+y&n=2.
        Iterator<String> keys = jobj.keys();
        StringBuilder sb = new StringBuilder();
        while (keys.hasNext()) {
            String name = keys.next();
            String value = jobj.optString(name);
            if (value == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(name);
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Returns the query-string form, not JSON; toJsonString gives the JSON text.
     */
    @Override
    public String toString() {
        return toUrlString();
    }
}
