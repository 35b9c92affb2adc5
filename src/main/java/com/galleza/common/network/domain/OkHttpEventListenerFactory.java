/*
 * Measures each OkHttp call and reports its host, duration in milliseconds and a status code to
 * DomainManager.reportQuality. The factory gives each call its own listener, tagged with the
 * request host and an increasing id. callStart records nanoTime, and responseHeadersEnd keeps the
 * HTTP status. callEnd or callFailed then computes the elapsed time and reports it. On failure the
 * status is replaced by a code derived from the exception's type or message.
 */
package com.galleza.common.network.domain;

import android.text.TextUtils;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Response;

public class OkHttpEventListenerFactory implements EventListener.Factory {
    /**
     * Nanoseconds per millisecond. Integer division truncates, so 2,500,000 ns becomes 2 ms.
     */
    private static final long UNIT_NANO = 1_000_000L;
    /**
     * Returned when no rule in getErrorCoder matches, including for a null exception.
     */
    private static final int UNKNOWN_EXCEPTION = -1;

    /**
     * The failure codes run from 1001 to 1013 and are reported in the same slot as HTTP status
     * codes.
     */
    private static final int REQ_CANCEL_EXCEPTION = 1001;
    private static final int SOCKET_EXCEPTION = 1002;
    private static final int SOCKET_TIMEOUT_EXCEPTION = 1003;
    private static final int UNKNOWN_HOST_EXCEPTION = 1004;
    private static final int PROTOCOL_EXCEPTION = 1005;
    private static final int PORT_UNREACHABLE_EXCEPTION = 1006;
    private static final int NOROUTE_TO_HOST_EXCEPTION = 1007;
    private static final int MALFORMED_URL_EXCEPTION = 1008;
    private static final int HTTP_RETRY_EXCEPTION = 1009;
    private static final int CONNECT_EXCEPTION = 1010;
    private static final int BIND_EXCEPTION = 1011;
    private static final int INVALID_RESPONSE_EXCEPTION = 1012;
    private static final int PERMISSION_DENIED_EXCEPTION = 1013;


    /**
     * getAndIncrement is atomic, so concurrent create calls get distinct ids, starting at 0.
     */
    private final AtomicLong mCallId = new AtomicLong(0);

    @Override
    public EventListener create(Call call) {
        return new OkHttpEventListener(call.request().url().host(), mCallId.getAndIncrement());
    }

    private static class OkHttpEventListener extends EventListener {
        private final String mHost;
        private final long mCallId;
        /**
         * Stays 0 until responseHeadersEnd sets it; callFailed overwrites it with an error code.
         */
        private int mRespCode;
        private long mCallStart;

        OkHttpEventListener(String host, long callId) {
            mHost = host;
            mCallId = callId;
        }

        @Override
        public void callStart(Call call) {
            super.callStart(call);
            mCallStart = System.nanoTime();
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            super.responseHeadersEnd(call, response);
            mRespCode = response.code();
        }

        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
            // Starting at 10,000,000 ns and ending at 35,400,000 ns gives 25 ms.
            long callSpan = (System.nanoTime() - mCallStart) / UNIT_NANO;
            DomainManager.getInstance().reportQuality(mHost, callSpan, mRespCode);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);
            long callSpan = (System.nanoTime() - mCallStart) / UNIT_NANO;
            mRespCode = getErrorCoder(ioe);
            DomainManager.getInstance().reportQuality(mHost, callSpan, mRespCode);
        }
    }


    /**
     * ConnectException, PortUnreachableException, NoRouteToHostException and BindException all
     * extend SocketException, so they must be tested before the SocketException branch. Otherwise
     * they would all map to 1002.
     */
    private static int getErrorCoder(IOException ioe) {
        if (ioe instanceof ConnectException) {
            return CONNECT_EXCEPTION;
        } else if (ioe instanceof SocketTimeoutException) {
            return SOCKET_TIMEOUT_EXCEPTION;
        } else if (ioe instanceof UnknownHostException) {
            return UNKNOWN_HOST_EXCEPTION;
        } else if (ioe instanceof ProtocolException) {
            return PROTOCOL_EXCEPTION;
        } else if (ioe instanceof PortUnreachableException) {
            return PORT_UNREACHABLE_EXCEPTION;
        } else if (ioe instanceof NoRouteToHostException) {
            return NOROUTE_TO_HOST_EXCEPTION;
        } else if (ioe instanceof MalformedURLException) {
            return MALFORMED_URL_EXCEPTION;
        } else if (ioe instanceof HttpRetryException) {
            return HTTP_RETRY_EXCEPTION;
        } else if (ioe instanceof BindException) {
            return BIND_EXCEPTION;
        } else if (ioe instanceof SocketException) {
            return SOCKET_EXCEPTION;
        } else if (ioe != null) {
            // Any other IOException is matched by substring in its message, case-sensitively. For
            // example, "Canceled" gives 1001, while "canceled" falls through to -1.
            String message = ioe.getMessage();
            if (!TextUtils.isEmpty(message) && message != null) {
                if (message.contains("Canceled")) {
                    return REQ_CANCEL_EXCEPTION;
                } else if (message.contains("Invalid Response")) {
                    return INVALID_RESPONSE_EXCEPTION;
                } else if (message.contains("Permission Denied Response")) {
                    return PERMISSION_DENIED_EXCEPTION;
                }
            }
        }
        return UNKNOWN_EXCEPTION;
    }
}
