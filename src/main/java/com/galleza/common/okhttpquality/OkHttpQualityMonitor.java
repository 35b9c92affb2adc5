/*
 * Reports one monitor per call: (false, -1) when proceed throws, otherwise the HTTP status and
 * success flag. For a 2xx answer whose JSON body has dm_error, that value replaces both. Example:
 * 200 with dm_error 1001 reports (false, 1001), 200 with dm_error 0 reports (true, 0), and 500
 * reports (false, 500).
 */
package com.galleza.common.okhttpquality;

import com.galleza.common.okhttpquality.internal.IkOkHttpMonitor;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Interceptor that reports the outcome of every call to its listener: a call succeeds when the HTTP
 * status is 2xx and a JSON body's dm_error (if any) is 0. The body is only peeked, the caller still
 * reads all of it.
 */
public class OkHttpQualityMonitor implements Interceptor {
    private static final long MAX_PEEK = 64 * 1024;

    public interface MonitorListener {
        void onMonitor(IkOkHttpMonitor ikOkHttpMonitor);
    }

    private final MonitorListener listener;

    public OkHttpQualityMonitor(MonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (IOException e) {
            // The failure is reported before the exception is rethrown, so the caller still sees
            // it.
            report(new IkOkHttpMonitor(false, -1));
            throw e;
        }
        int code = response.code();
        boolean success = response.isSuccessful();
        // Only 2xx answers are checked for dm_error; other statuses are reported as they are.
        if (success) {
            Integer error = businessCode(response);
            if (error != null) {
                code = error;
                success = error == 0;
            }
        }
        report(new IkOkHttpMonitor(success, code));
        return response;
    }

    private static Integer businessCode(Response response) {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        MediaType type = body.contentType();
        // A body without a content type is still tried; a json subtype or any text type is read,
        // and anything else keeps the HTTP status.
        if (type != null && !"json".equalsIgnoreCase(type.subtype()) && !"text".equalsIgnoreCase(type.type())) {
            return null;
        }
        try {
            // peekBody copies at most 64 KB without consuming the body; a longer body arrives cut
            // off, fails to parse and falls back to the HTTP status.
            String text = response.peekBody(MAX_PEEK).string().trim();
            if (!text.startsWith("{")) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            // optInt gives 0 when dm_error can't be read as a number, which counts as success.
            return json.has("dm_error") ? json.optInt("dm_error") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void report(IkOkHttpMonitor monitor) {
        if (listener != null) {
            listener.onMonitor(monitor);
        }
    }
}
