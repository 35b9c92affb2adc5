/*
 * Builds the form body and runs the blocking HTTP post on one shared single-thread executor, so
 * the first sends go out one at a time in submission order. ResponseHandler unwraps the server
 * envelope on that worker thread and hands the outcome to the callback through a main-looper
 * Handler.
 */
package com.jl.common.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galveno.jlcore.consent.ErrorCode;
import com.jl.common.consent.ToolsConsent;
import com.jl.common.encrypt.EncryptApi;
import com.jl.common.interfaces.NetworkCallback;
import com.jl.common.proxy.ErrorMessage;
import com.jl.common.tools.Logger;
import com.jl.common.tools.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request object on a background thread. The server answers {"code", "msg", "data"}: code
 * ErrorCode.SUCCESS gives onSuccess(data) (data may come AES-encrypted as a string), any other
 * code onFailure(code, msg). Callbacks run on the main thread.
 */
public final class RequestApi {
    /**
     * A single worker means a slow request delays every request queued behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RequestApi() {
    }

    public static void postAsync(Context context, String url, RequestTools request, RequestCallback callback) {
        // The short form logs the url and params and does not reschedule on failure.
        postAsync(context, url, request, callback, true, false);
    }

    /**
     * schedule=true keeps resending after a transport failure (NetworkUtils); log prints the url
     * and params.
     */
    public static void postAsync(final Context context, final String url, final RequestTools request,
                                 final RequestCallback callback, final boolean log, final boolean schedule) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The request's fields are read here, when the task runs, so changes made to the
                // request object before then are what gets sent.
                String params = request.toPostParam(context);
                NetworkUtils.post(url, params, new ResponseHandler(context, callback), log, schedule);
            }
        });
    }

    static final class ResponseHandler implements NetworkCallback {
        private final Context context;
        private final RequestCallback callback;

        ResponseHandler(Context context, RequestCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, byte[] body) {
            try {
                JSONObject envelope = new JSONObject(new String(body, ToolsConsent.UTF_8));
                // A missing or non-numeric code reads as -1 and is compared with ErrorCode.SUCCESS
                // like any other code.
                int code = envelope.optInt("code", -1);
                if (code != ErrorCode.SUCCESS) {
                    deliverFailure(new ErrorMessage(code, envelope.optString("msg")));
                    return;
                }
                deliverSuccess(readData(envelope));
            } catch (JSONException e) {
                // Invalid JSON in the body, including in decrypted data, ends in onFailure with
                // ErrorCode.OTHERS.
                Logger.error(Logger.ERR_TAG, "Response is not json", e);
                deliverFailure(new ErrorMessage(ErrorCode.OTHERS, "response is not json"));
            }
        }

        @Override
        public void onFailure(int code, String body) {
            // With schedule=false, transport failures and non-2xx answers arrive here with
            // NetworkUtils' code and body unchanged.
            deliverFailure(new ErrorMessage(code, body));
        }

        /**
         * data that is an object is used as is. A string is decrypted with EncryptApi and parsed,
         * and when no key is set it is parsed as it stands. A missing or empty value gives an
         * empty object.
         */
        private JSONObject readData(JSONObject envelope) throws JSONException {
            JSONObject data = envelope.optJSONObject("data");
            if (data != null) {
                return data;
            }
            String text = envelope.optString("data");
            if (TextUtils.isEmpty(text)) {
                return new JSONObject();
            }
            return new JSONObject(EncryptApi.aesDecrypt(context, text));
        }

        private void deliverSuccess(final JSONObject data) {
            if (callback == null) {
                return;
            }
            // Posting to the main looper runs callbacks off the worker thread; a null callback
            // drops the result.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }

        private void deliverFailure(final ErrorMessage error) {
            if (callback == null) {
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(error);
                }
            });
        }
    }
}
