package com.quavatro.cyvozo.network.http.response;

import com.google.gson.Gson;
import com.quavatro.cyvozo.network.http.param.IParamEntity;

import org.json.JSONObject;

/**
 * Response of one HTTP request. The client hands the body to {@link #onResponse(int, String)}, which keeps the
 * raw text, reads the server's dm_error / error_msg and calls {@link #parse(String, JSONObject)}; a response
 * made with a model class parses the whole body into it (the models extend BaseModel and carry dm_error).
 * success is true when the HTTP status is 2xx, dm_error is 0 (or absent) and parse() accepted the body.
 */
public class HttpResponse<E> {
    /** errorCode when the request never got an HTTP answer (no connection, timeout…). */
    public static final int ERROR_NETWORK = -1;
    /** errorCode when the answer could not be read (HTTP error status, bad JSON…). */
    public static final int ERROR_PARSE = -2;

    protected static final Gson GSON = new Gson();

    protected Class<E> clazz;
    public E data;
    protected String rawData;
    protected int httpCode;
    protected IParamEntity requestParam;

    public boolean success;
    public int errorCode;
    public String errorMessage;

    public HttpResponse() {
    }

    public HttpResponse(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * Fills the response from an HTTP answer. Returns success.
     */
    public boolean onResponse(int httpCode, String body) {
        this.httpCode = httpCode;
        this.rawData = body;
        if (httpCode < 200 || httpCode >= 300) {
            return fail(ERROR_PARSE, "HTTP " + httpCode);
        }
        JSONObject json = null;
        try {
            json = body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            // not a JSON object: parse() decides
        }
        errorCode = json != null ? json.optInt("dm_error", 0) : 0;
        errorMessage = json != null ? json.optString("error_msg", null) : null;
        boolean parsed;
        try {
            parsed = parse(body, json);
        } catch (Exception e) {
            parsed = false;
            if (errorMessage == null) {
                errorMessage = e.getMessage();
            }
        }
        if (!parsed && errorCode == 0) {
            errorCode = ERROR_PARSE;
        }
        success = parsed && errorCode == 0;
        return success;
    }

    /** Marks the response failed without an answer to parse. Returns false. */
    public boolean fail(int code, String message) {
        this.success = false;
        this.errorCode = code;
        this.errorMessage = message;
        return false;
    }

    /**
     * Reads the body; returns whether it was accepted. With a model class the whole body is parsed into it.
     */
    public boolean parse(String body, JSONObject json) {
        if (clazz == null) {
            return json != null;
        }
        if (clazz == String.class) {
            data = clazz.cast(body);
        } else {
            data = GSON.fromJson(body, clazz);
        }
        return data != null;
    }

    public E getData() {
        return data;
    }

    public E getResult() {
        return data;
    }

    public E getResultEntity() {
        return data;
    }

    public E getModel() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorMsg() {
        return errorMessage;
    }

    public String getMessage() {
        return errorMessage;
    }

    public String getRawData() {
        return rawData;
    }

    public String getResponseBody() {
        return rawData;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public IParamEntity getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(IParamEntity requestParam) {
        this.requestParam = requestParam;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + ", errorCode=" + errorCode
                + ", errorMessage=" + errorMessage + ", data=" + data + '}';
    }
}
