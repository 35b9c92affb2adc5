/*
 * Measures the phases of each OkHttp call and fills one NetworkLogModel per call. FACTORY creates
 * a fresh listener for each call with a unique id and a start timestamp. OkHttp then invokes the
 * callbacks in call order. Each callback records System.nanoTime() into a field and turns the
 * difference from an earlier phase's timestamp into milliseconds on the model. Later callbacks
 * read timestamps set by earlier ones, so a timestamp still at zero means its event has not fired.
 * callEnd or callFailed computes the totals, may print the model, and passes it to
 * NetworkLogTracker unless the request path is /log/upload.
 */
package com.quavatro.cyvozo.network.quality;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.network.quality.exid.ExidGenerator;
import com.quavatro.cyvozo.network.quality.track.NetworkLogModel;
import com.quavatro.cyvozo.network.quality.track.NetworkLogTracker;
import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkQualityListener extends EventListener {

    /**
     * Each call gets its own listener, so the per-call fields below are not shared between calls.
     * The atomic counter hands out ids 1, 2, 3 and so on even when calls are created on different
     * threads. The fetch start is taken here, before callStart fires.
     */
    public static final Factory FACTORY = new Factory() {
        final AtomicLong idCounter = new AtomicLong(1);

        @Override
        public EventListener create(Call call) {
            long id = idCounter.getAndIncrement();
            return new NetworkQualityListener(id, call.request().url(), System.nanoTime());
        }
    };

    /**
     * Filled in step by step by the callbacks and handed to NetworkLogTracker when the call ends
     * or fails.
     */
    private NetworkLogModel logModel;
    private final long callId;

    private Uri uri;

    private long callStartNanos;

    private long dnsStartNanos;
    private long dnsEndNanos;

    private long connectStartNanos;
    private long connectEndNanos;
    private long secureConnectStartNanos;
    private long secureConnectEndNanos;

    private long connectionAcquiredNanos;
    private long connectionReleasedNanos;
    private long connectFailedNanos;

    private long requestHeadersStartNanos;
    private long requestHeadersEndNanos;
    private long requestBodyStartNanos;
    private long requestBodyEndNanos;

    private long responseHeadersStartNanos;
    private long responseHeadersEndNanos;
    private long responseBodyEndNanos;
    private long callEndNanos;

     private long callFailedNanos;


    private long fetchStartNanos;

    /**
     * Set only by connectStart, so false means the call ran without opening a new connection.
     * requestHeadersStart, callEnd and callFailed choose their start points from it.
     */
    private boolean connectAttempted;


    public NetworkQualityListener(long callId, HttpUrl url, long fetchStart) {

        this.callId = callId;
        this.fetchStartNanos = fetchStart;
        logModel = new NetworkLogModel();
        // Parsed once so that host, path, scheme and the xid query parameter can be read later
        // without reparsing.
        uri = Uri.parse(url.toString());


        initRequestInfo();

    }



    private void initRequestInfo() {

        // fetchStart is a raw nanoTime reading, not a duration, so it can only be compared with
        // other nanoTime values such as reqStart.
        logModel.fetchStart = String.valueOf(this.fetchStartNanos);
        logModel.reqHost = uri.getHost();
        logModel.reqPath = uri.getPath();
        logModel.reqScheme = uri.getScheme();

    }



    private void logEvent(String event) {

        // Only the two terminal events print, and only when a tracker config exists and is
        // debuggable. Calls with any other event name have no effect.
        if (event.equalsIgnoreCase("callEnd") || event.equalsIgnoreCase("callFailed")) {

            TrackerConfig config = Trackers.getInstance().getTrackerConfig();

            if (config != null && config.isDebuggable()) {
                Log.i("NetworkQuality", "Network info: " + logModel.toString());
            }
        }

    }


    @Override
    public void callStart(Call call) {
        super.callStart(call);

        this.callStartNanos = System.nanoTime();
        logModel.reqMethod = call.request().method();

        logEvent("callStart");
    }


    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        dnsStartNanos = System.nanoTime();

        // task measures callStart to dnsStart and is overwritten here unconditionally.
        // connectStart and requestHeadersStart fill it only when no dnsStart has set it.
        long cost = dnsStartNanos - callStartNanos;
        logModel.task = this.costToString(cost);

        logEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        dnsEndNanos = System.nanoTime();

        long cost = dnsEndNanos - dnsStartNanos;
        logModel.dns = this.costToString(cost);

        logEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);

        connectStartNanos = System.nanoTime();
        // When DNS did not run, task is measured up to connect start instead.
        if (TextUtils.isEmpty(logModel.task)) {
            long cost = connectStartNanos - callStartNanos;
            logModel.task = this.costToString(cost);
        }
        this.connectAttempted = true;

        // Marks the connection as newly opened; the model's default of "1" stands when this
        // callback never fires.
        logModel.conReused = "0";
        logEvent("connectStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        secureConnectStartNanos = System.nanoTime();

        logEvent("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        secureConnectEndNanos = System.nanoTime();

        long cost = secureConnectEndNanos - secureConnectStartNanos;
        logModel.secureConnect = this.costToString(cost);

        logEvent("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        connectEndNanos = System.nanoTime();

        long cost = connectEndNanos - connectStartNanos;
        logModel.connect = this.costToString(cost);

        logEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // The code is set before timing. A later responseHeadersEnd on a successful route
        // overwrites respCode with the real HTTP status.
        setRespCodeFromException(ioe);

        this.connectFailedNanos = System.nanoTime();

        // connect holds the time spent on the failed attempt; a later connectEnd on another route
        // overwrites it.
        long cost = connectFailedNanos - connectStartNanos;
        logModel.connect = this.costToString(cost);

        logEvent("connectFailed");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        this.connectionAcquiredNanos = System.nanoTime();
        try {
            // Any failure in the cast or address lookup is caught and printed, leaving ip at its
            // previous value, which is null if it was never set.
            logModel.ip = ( (InetSocketAddress)connection.socket().getRemoteSocketAddress() ).getAddress().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        logEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        this.connectionReleasedNanos = System.nanoTime();
        logEvent("connectionReleased");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        requestHeadersStartNanos = System.nanoTime();
        // block is the gap between finishing a new connection and starting to write headers. With
        // no new connection, connectEndNanos is zero, so block is skipped.
        if (connectAttempted) {
            long cost = requestHeadersStartNanos - connectEndNanos;
            logModel.block = this.costToString(cost);
        }

        if (TextUtils.isEmpty(logModel.task)) {
            long cost = requestHeadersStartNanos - callStartNanos;
            logModel.task = this.costToString(cost);
        }

        // Raw nanoTime reading, like fetchStart, not a duration.
        logModel.reqStart = String.valueOf(requestHeadersStartNanos);

        logEvent("requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        requestHeadersEndNanos = System.nanoTime();

        logEvent("requestHeadersEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        requestBodyStartNanos = System.nanoTime();

        logEvent("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long bytesSent) {
        super.requestBodyEnd(call, bytesSent);
        requestBodyEndNanos = System.nanoTime();

        // reqCost spans headers plus body, measured from header start, and is only set when this
        // callback fires.
        long cost = requestBodyEndNanos - requestHeadersStartNanos;
        logModel.reqCost = this.costToString(cost);

        logModel.totalBytesSent = String.valueOf(bytesSent);

        logEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        responseHeadersStartNanos = System.nanoTime();

        logEvent("responseHeadersStart");
    }


    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        responseHeadersEndNanos = System.nanoTime();

        // These are wall-clock milliseconds supplied by OkHttp, unlike the nanoTime values kept
        // elsewhere.
        long requestAtMills = response.sentRequestAtMillis();
        long responseAtMills = response.receivedResponseAtMillis();

        logModel.reqTime = String.valueOf(requestAtMills);
        logModel.respTime = String.valueOf(responseAtMills);
        logModel.respCode = String.valueOf(response.code());


        Headers headers = response.headers();
        if (headers != null) {
            // Headers.get returns null when Content-Length is absent, so respSize may be null and
            // then drops out of the JSON text.
            logModel.respSize = headers.get("Content-Length");
        }  else {
            logModel.respSize = "";
        }


        // Errors from the config lookup or from exid generation are caught so they do not escape
        // this callback; exid then stays null.
        try {


            TrackerConfig config = Trackers.getInstance().getTrackerConfig();
            // A missing config yields an empty uid rather than null; xid is null when the URL has
            // no xid parameter.
            String uid = config == null ? "" : config.getUid();
            String xid = uri.getQueryParameter("xid");

            logModel.exid = ExidGenerator.generate(uri.getPath(), uid, xid, String.valueOf(requestAtMills));

        } catch (Exception e) {
            e.printStackTrace();
        }

        logEvent("responseHeadersEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        requestBodyStartNanos = System.nanoTime();

        logEvent("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long bytesRead) {
        super.responseBodyEnd(call, bytesRead);
        responseBodyEndNanos = System.nanoTime();

        // resCost runs from response headers start to body end, and req runs from request headers
        // start to body end, so req covers the whole exchange.
        long cost = responseBodyEndNanos - responseHeadersStartNanos;
        logModel.resCost = this.costToString(cost);

        long req = responseBodyEndNanos - requestHeadersStartNanos;
        logModel.req = this.costToString(req);

        logModel.totalBytesReceived = String.valueOf(bytesRead);


        logEvent("responseBodyEnd");

    }


    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        callEndNanos = System.nanoTime();

        // cost starts from DNS start when a new connection was opened and DNS completed, else from
        // connect start; without a new connection it starts from header start. Example: dnsStart
        // at 2,000,000 ns and callEnd at 14,500,000 ns give "12.5". It goes through
        // String.valueOf(double), so unlike the costToString fields it has no fixed three
        // decimals.
        if (connectAttempted) {
            if(!TextUtils.isEmpty(logModel.dns)) {
                logModel.cost = String.valueOf((callEndNanos - dnsStartNanos ) / 1e6);
            } else {
                logModel.cost = String.valueOf((callEndNanos - connectStartNanos ) / 1e6);
            }
        } else {
            logModel.cost = String.valueOf( (callEndNanos - requestHeadersStartNanos ) / 1e6);
        }

        logModel.ucost = logModel.cost;


        // total covers the whole call from callStart.
        logModel.total = String.valueOf((callEndNanos - callStartNanos) / 1e6);


        logEvent("callEnd");

        // Requests to /log/upload are timed and may be printed, but they are excluded from
        // reporting.
        if (!TextUtils.equals(logModel.reqPath, "/log/upload")) {
            NetworkLogTracker.getInstance().report(logModel);
        }

    }



    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // An exception matching none of the mapped types or messages leaves any earlier respCode
        // in place.
        setRespCodeFromException(ioe);

        callFailedNanos = System.nanoTime();

        if (connectAttempted) {
            if (!TextUtils.isEmpty(logModel.dns)) {
                logModel.cost = String.valueOf((callFailedNanos - dnsStartNanos ) / 1e6);
            } else {
                logModel.cost = String.valueOf((callFailedNanos - connectStartNanos ) / 1e6);
            }
        } else {
            // Without a new connection, the start falls back from header start to DNS start to
            // call start, with zero meaning "not reached". Example: a failure during DNS with
            // dnsStart at 1,000,000 ns and callFailed at 4,000,000 ns gives "3.0".
            long startNanos = requestHeadersStartNanos != 0 ? requestHeadersStartNanos
                    : (dnsStartNanos != 0 ? dnsStartNanos : callStartNanos);
            logModel.cost = String.valueOf( (callFailedNanos - startNanos ) / 1e6);
        }

        logModel.ucost = logModel.cost;

        logModel.total = String.valueOf((callFailedNanos - callStartNanos) / 1e6);


        logEvent("callFailed");

        if (!TextUtils.equals(logModel.reqPath, "/log/upload")) {
            NetworkLogTracker.getInstance().report(logModel);
        }
    }

    /**
     * Converts nanoseconds to millisecond text with three decimals; for example, 1,234,567 ns
     * gives "1.235". The fixed locale keeps the decimal separator independent of device settings,
     * and "0" is returned if formatting throws.
     */
    private String costToString(long nano) {
        try {
            double value = nano;
            return String.format(Locale.CHINA, "%.3f", (value / 1e6));
        } catch (Exception e) {
        }

        return "0";
    }

    /**
     * Maps the exception class to a numeric code in respCode. ConnectException,
     * PortUnreachableException, NoRouteToHostException and BindException are subclasses of
     * SocketException, so they are tested before it; keep that order when adding types. Other
     * exceptions are matched by message text, and an unmatched or null exception leaves respCode
     * unchanged.
     */
    private void setRespCodeFromException(IOException ioe) {

        if (ioe instanceof ConnectException) {
            logModel.respCode = String.valueOf(1010);
        } else if (ioe instanceof SocketTimeoutException) {
            logModel.respCode = String.valueOf(1003);
        } else if (ioe instanceof UnknownHostException) {
            logModel.respCode = String.valueOf(1004);
        } else if (ioe instanceof ProtocolException) {
            logModel.respCode = String.valueOf(1005);
        } else if (ioe instanceof PortUnreachableException) {
            logModel.respCode = String.valueOf(1006);
        } else if (ioe instanceof NoRouteToHostException) {
            logModel.respCode = String.valueOf(1007);
        } else if (ioe instanceof MalformedURLException) {
            logModel.respCode = String.valueOf(1008);
        } else if (ioe instanceof HttpRetryException) {
            logModel.respCode = String.valueOf(1009);
        } else if (ioe instanceof BindException) {
            logModel.respCode = String.valueOf(1011);
        } else if (ioe instanceof SocketException) {
            logModel.respCode = String.valueOf(1002);
        } else {

            if (ioe != null) {

                String message = ioe.getMessage();

                // Messages are matched by case-sensitive substring, and the first match wins.
                if (!TextUtils.isEmpty(message) && message.contains("Canceled")) {

                    logModel.respCode = String.valueOf(1001);
                } else if (!TextUtils.isEmpty(message) && message.contains("Invalid Response")) {
                    logModel.respCode = String.valueOf(1012);

                } else if (!TextUtils.isEmpty(message) && message.contains("Permission Denied Response")) {
                    logModel.respCode = String.valueOf(1013);
                }

            }
        }
    }

}
