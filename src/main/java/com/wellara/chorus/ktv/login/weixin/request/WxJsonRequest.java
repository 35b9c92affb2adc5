/*
 * Runs one HTTP GET per task on an AsyncTask and decodes the body with Gson into the class that
 * resultType names; subclasses override requestType and resultType, as WxTokenRequest does. Any
 * failure becomes a null result: no url, a non-success status, a missing body, or an I/O or parse
 * error. onPostExecute turns a null result into onError with the request type. A listener not set
 * by then never hears the outcome.
 */
package com.wellara.chorus.ktv.login.weixin.request;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.wellara.chorus.ktv.login.weixin.bean.WxUserInfo;
import com.wellara.chorus.ktv.login.weixin.callback.WxLoginCallback;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs a WeChat web API url and parses the JSON answer; the answer (or the failure) goes to the
 * listener on the main thread. This request reads the user info (request type 1).
 */
public class WxJsonRequest extends AsyncTask<String, Void, Object> {
    /**
     * One client is shared by every request task, with 15-second connect and read limits.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private WxLoginCallback listener;

    public void setOnRequestJsonListener(WxLoginCallback listener) {
        this.listener = listener;
    }

    protected int requestType() {
        return 1;
    }

    protected Class<?> resultType() {
        return WxUserInfo.class;
    }

    /**
     * Passes the urls to executeOnExecutor on the given executor; only urls[0] is fetched.
     */
    public AsyncTask<String, Void, Object> executeOn(Executor executor, String[] urls) {
        return executeOnExecutor(executor, urls);
    }

    @Override
    protected Object doInBackground(String... urls) {
        if (urls == null || urls.length == 0) {
            return null;
        }
        // try-with-resources closes the response on every path, including the early returns.
        try (Response response = CLIENT.newCall(new Request.Builder().url(urls[0]).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new Gson().fromJson(response.body().string(), resultType());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onDataReceived(result, requestType());
        } else {
            listener.onError(requestType());
        }
    }
}
