/*
 * Wraps failures from network calls into one exception type carrying an integer code.
 * handleException sorts a thrown cause into parse, network, HTTP or unknown codes by its class.
 * Server-reported failures reuse the code the server sent, so getError may hold either kind.
 */
package com.galleza.android.network;

import android.net.ParseException;
import android.util.Log;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * api异常类
 */
public class ApiException extends Exception {
    private int error;

    /**
     * The local codes run from 1000 to 1003 in steps of one: unknown is 1000, parse 1001, network
     * 1002 and HTTP 1003.
     */
    public static final int ERR_UNKNOWN = 1000;
    /* 解析数据错误 */
    public static final int ERR_PARSE = ERR_UNKNOWN + 1;
    /* 网络错误 */
    public static final int ERR_NETWORK = ERR_PARSE + 1;
    /* 协议出错 */
    public static final int ERR_HTTP = ERR_NETWORK+1;
    public ApiException(int error, String throwable) {
        super(throwable);
        this.error = error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    /**
     * For example, a refused connection with message "refused" formats as "ERR: 1002, CASE:
     * refused".
     */
    public String formatMessage() {
        return "ERR: " + error + ", CASE: " + getMessage();
    }

    /**
     * Only the class of the cause decides the code, and its message is copied as is, so it may be
     * null. An ApiException passed in matches none of the checks and comes back as ERR_UNKNOWN,
     * losing its own code.
     */
    public static ApiException handleException(Throwable e) {
        ApiException ex = null;
        Log.e("ApiException", "class : " + e.getClass().getSimpleName());
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof android.net.ParseException) {
            ex = new ApiException(ERR_PARSE, e.getMessage());
        } else if (e instanceof ConnectException) {
            ex = new ApiException(ERR_NETWORK, e.getMessage());
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            ex = new ApiException(ERR_NETWORK, e.getMessage());
        } else if (e instanceof HttpException) {
            ex = new ApiException(ERR_HTTP, e.getMessage());
        }
        else {
            ex = new ApiException(ERR_UNKNOWN, e.getMessage());
        }
        return ex;
    }
}
