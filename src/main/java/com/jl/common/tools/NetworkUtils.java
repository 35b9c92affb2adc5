/*
 * Makes blocking HttpURLConnection calls and reports the outcome through NetworkCallback; it also
 * classifies the active network. post and get both go through request: GET appends the params to
 * the query string, and POST writes them as a form body. A 2xx answer passes the body to onSuccess
 * and returns true. Anything else returns false and either schedules a resend or calls onFailure.
 */
package com.jl.common.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jl.common.consent.StringSentence;
import com.jl.common.consent.ToolsConsent;
import com.jl.common.interfaces.NetworkCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls (run them off the main thread) and the network type. A failed request made
 * with schedule=true is handed to NetworkSchedule, which resends it every 5 s until it succeeds;
 * otherwise the callback's onFailure is called.
 */
public final class NetworkUtils {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private NetworkUtils() {
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" or "" when offline or unknown.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as offline.
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // A connected network that is neither Wi-Fi nor mobile, such as ethernet, also gives
            // "".
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                default:
                    // Unlisted mobile subtypes, including unknown ones, fall back to "mobile".
                    return "mobile";
            }
        } catch (SecurityException e) {
            // Reading the network state needs the ACCESS_NETWORK_STATE permission; without it the
            // type is reported as "".
            Logger.warning(Logger.TOOLS_TAG, "No permission to read the network state", e);
            return "";
        }
    }

    /**
     * POST without rescheduling; true when the server answered 2xx.
     */
    public static boolean post(String url, String params, NetworkCallback callback) {
        return post(url, params, callback, true, false);
    }

    public static boolean post(String url, String params, NetworkCallback callback, boolean log, boolean schedule) {
        return request("POST", url, params, callback, log, schedule);
    }

    public static boolean get(String url, String params, NetworkCallback callback, boolean log, boolean schedule) {
        return request("GET", url, params, callback, log, schedule);
    }

    private static boolean request(String method, String url, String params, NetworkCallback callback, boolean log, boolean schedule) {
        // An empty url fails at once with code -1 and is never scheduled for a resend, even with
        // schedule=true.
        if (TextUtils.isEmpty(url)) {
            Logger.error(Logger.ERR_TAG, StringSentence.HTTP_EMPTY_DOMAIN);
            if (callback != null) {
                callback.onFailure(-1, StringSentence.HTTP_EMPTY_DOMAIN);
            }
            return false;
        }
        if (log) {
            Logger.info(Logger.TOOLS_TAG, StringSentence.URL_IS, url);
            Logger.info(Logger.TOOLS_TAG, StringSentence.PARAM_IS, params);
        }
        // code stays -1 unless a response status was read, so a connection failure or timeout
        // reaches onFailure as -1.
        int code = -1;
        String failure;
        HttpURLConnection connection = null;
        try {
            // For GET the params join the url with "?", or with "&" when the url already has a
            // query; e.g. "a/b?x=1" plus "y=2" gives "a/b?x=1&y=2".
            String target = "GET".equals(method) && !TextUtils.isEmpty(params)
                    ? url + (url.contains("?") ? "&" : "?") + params : url;
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // params are written as their UTF-8 bytes exactly as given; no encoding is applied
                // here.
                if (!TextUtils.isEmpty(params)) {
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.getBytes(ToolsConsent.UTF_8));
                    }
                }
            }
            code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                byte[] body = readAll(connection.getInputStream());
                if (callback != null) {
                    try {
                        // An exception thrown by onSuccess is logged, and the call still returns
                        // true, so it is neither a failed request nor resent.
                        callback.onSuccess(code, body);
                    } catch (RuntimeException e) {
                        Logger.warning(Logger.ERR_TAG, "Callback failed to handle the response", e);
                    }
                }
                return true;
            }
            InputStream error = connection.getErrorStream();
            // For a non-2xx status the error body text becomes the failure message, or "" when
            // there is none.
            failure = error == null ? "" : new String(readAll(error), ToolsConsent.UTF_8);
        } catch (IOException | RuntimeException e) {
            // IOException and RuntimeException, e.g. a malformed url or a timeout, end here with
            // the exception's text as the failure message.
            Logger.warning(Logger.ERR_TAG, StringSentence.URL_CONNECTION_EXCEPTION, e);
            failure = String.valueOf(e);
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including the early 2xx return.
                connection.disconnect();
            }
        }
        // With schedule=true the original url, params and callback go to NetworkSchedule, and
        // onFailure is not called here.
        if (schedule) {
            NetworkSchedule.add(url, params, method, callback);
        } else if (callback != null) {
            callback.onFailure(code, failure);
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the given stream once it is drained.
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
