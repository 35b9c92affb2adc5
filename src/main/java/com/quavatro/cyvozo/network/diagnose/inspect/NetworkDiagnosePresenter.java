/*
 * Runs a staged network diagnosis and streams its log to a LogListener. start parses the JSON
 * config and writes device and network facts. runChecks then launches NIC monitoring, pings and an
 * optional CPU-frequency check on the inspector. Results arrive through ResultObservable, which
 * buffers partial lines and notifies ResultObserver once per target. pendingCount tracks
 * outstanding summaries; at zero, or when a 10-second timeout fires first, startTraceRoute traces
 * each configured address on a pool thread and finishCheck posts the inspector's summary. stop
 * detaches observers, quits the inspector and drops the listener.
 */
package com.quavatro.cyvozo.network.diagnose.inspect;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.wellara.inkenetinspector.InkeNetInspector;
import com.quavatro.cyvozo.base.ui.display.MainHandler;
import com.quavatro.cyvozo.base.utils.android.AppUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.base.utils.string.StringUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;
import com.quavatro.cyvozo.network.diagnose.callback.DiagnoseCallbacks;
import com.quavatro.cyvozo.network.diagnose.tools.InspectorHelper;
import com.quavatro.cyvozo.network.diagnose.tools.NetworkUtils;
import com.netease.LDNetDiagnoService.LDNetTraceRoute;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkDiagnosePresenter implements DiagnoseCallbacks.DiagnoseController {
    private Context context;
    private NetworkDiagnoseConfig config;
    private InkeNetInspector inspector;
    private TraceObservable traceObservable;
    private ResultObservable resultObservable;
    private DiagnoseCallbacks.LogListener listener;
    private ScheduledExecutorService executor;

    /**
     * Pings whose final line has not arrived yet; it is only assigned when pings are configured,
     * and reaching zero starts the HTTP downloads.
     */
    private AtomicInteger pingCount;
    /**
     * Summaries still awaited from pings, CPU and downloads; each ResultObserver update decrements
     * it, and zero starts the trace route.
     */
    private AtomicInteger pendingCount;

    @Override
    public void start(String moduleName) {
        context = ContextUtils.getAppContext();
        config = SafeJsonUtils.fromJson(moduleName, NetworkDiagnoseConfig.class);

        boolean createOk = initInspector();
        collectDeviceInfo();

        // Device info is written even when the inspector failed, so the error follows the
        // collected lines.
        if (createOk) {
            runChecks();
        } else {
            listener.onError("InkeNetInspector创建失败");
        }
    }

    private boolean initInspector() {
        InkeNetInspector.setLibraryEnable(true);

        try {
            inspector = new InkeNetInspector();
        } catch (Exception ignore) {
            return false;
        }

        resultObservable = new ResultObservable();
        // Every inspector callback is funnelled into resultObservable on the inspector's calling
        // thread; output reaches the listener only through postOutput.
        InkeNetInspector.NetInspectorListener l = new InkeNetInspector.NetInspectorListener() {
            @Override
            public void onDisplayInfo(String logText, InkeNetInspector.InkeInspectorType type, boolean send, InkeNetInspector netInspector, Object mUserData) {
                resultObservable.onInspectorResult(logText, type, send);
            }
        };

        inspector.setListener(l, new Object());
        return true;
    }

    /**
     * Writes synchronously through appendLine, unlike check results, which are posted to the main
     * handler.
     */
    private void collectDeviceInfo() {
        appendLine("");
        appendLine("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        appendLine("" + AppUtils.getVersionName(context));
        appendLine("" + UserManager.getInstance().getUid());
        appendLine("" + Build.MANUFACTURER + "" + Build.BRAND + "" + Build.MODEL);
        appendLine("" + Build.VERSION.RELEASE);
        appendLine("" + NetworkConfig.httpUrl);
        appendLine("" + NetworkConfig.host);
        appendLine("" + NetworkConfig.domainCtl);
        appendLine("" + NetworkConfig.domainLoc);
        appendLine("" + NetworkConfig.domainWup);

        appendLine("");
        boolean netconnect = false;
        if (NetworkUtils.isNetworkAvailable()) {
            netconnect = true;
            appendLine("");
        } else {
            appendLine("");
        }

        String net = NetworkUtils.getNetworkType(context);
        appendLine("" + net);

        String detail = null;
        String wifiDetail = null;

        // Addresses are looked up only when a connection is available: on WIFI both the Wi-Fi IP
        // and the gateway IP are read, otherwise the local IPv4 address.
        if (netconnect) {
            if ("WIFI".equals(net)) {
                wifiDetail = NetworkUtils.getGatewayIp(context);
                detail = NetworkUtils.getWifiIp(context);
            } else {
                detail = NetworkUtils.getLocalIpv4();
            }
            appendLine("" + detail);
        } else {
            appendLine("");
        }

        if (wifiDetail != null) {
            appendLine("" + wifiDetail);
        }

        if (netconnect) {
            // DNS servers are read from the dns1 and dns2 system properties.
            detail = NetworkUtils.getSystemProperty("dns1") + "" + NetworkUtils.getSystemProperty("dns2");
            appendLine("" + detail);
        } else {
            appendLine("");
        }

        appendLine(""); // one more split line
    }

    private void runChecks() {
        // The observer registers itself in its constructor, and it is attached before any check
        // starts so no summary is missed.
        new ResultObserver(resultObservable);
        executor = ShadowExecutors.newScheduledThreadPool(2, "\u200bcom.quavatro.cyvozo.network.diagnose.presenter.NetworkDiagnosePresenterImpl");
        // Timeout guard: after 10 seconds, if summaries are still pending, observers are detached
        // so late results neither post nor decrement pendingCount. Buffered partial output is then
        // flushed and the trace route starts anyway. A zero count means the observer path has
        // already started it.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                if (pendingCount.get() == 0) return;
                resultObservable.deleteObservers();
                if (NetworkDiagnosePresenter.this.resultObservable != null) {
                    for (Map.Entry<String, String> entry : resultObservable.pingResults.entrySet()) {
                        NetworkDiagnosePresenter.this.postOutput("" + entry.getKey() + "" + entry.getValue());
                    }
                    resultObservable.pingResults.clear();
                    if (!StringUtils.isEmpty(resultObservable.nicBuffer.toString())) {
                        postOutput("网卡检测(完成超时)：" + resultObservable.nicBuffer.toString());
                    }
                    if (!StringUtils.isEmpty(resultObservable.cpuBuffer.toString())) {
                        postOutput("CPU检测(完成超时):" + resultObservable.cpuBuffer.toString());
                    }
                    for (Map.Entry<String, String> entry : resultObservable.httpResults.entrySet()) {
                        postOutput("" + entry.getKey() + "" + entry.getValue());
                    }
                    resultObservable.httpResults.clear();
                }
                startTraceRoute();
            }
        }, 10, TimeUnit.SECONDS);
        // Assigned after scheduling; the timeout task reads it only after its 10-second delay.
        pendingCount = new AtomicInteger(0);
        //检查网卡：
        InspectorHelper.startNicSpeedMonitor(inspector);
        //ping
        if (config.ping_list != null && config.ping_times > 0) {
            pingCount = new AtomicInteger(config.ping_list.size());
            pendingCount.addAndGet(config.ping_list.size());
            ArrayList<String> ips = new ArrayList<>(config.ping_list);
            InspectorHelper.pingAll(inspector, ips, config.ping_times, config.ping_interval);
        }

        //检查cpu频率
        if (1 == config.cpu_freq) {
            pendingCount.getAndIncrement();
            InspectorHelper.startCpuFreqMonitor(inspector);
        }

    }

    @Override
    public void setListener(DiagnoseCallbacks.LogListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener on the current thread with a newline appended.
     */
    private void appendLine(String logs) {
        listener.onOutput(logs + "\n");
    }

    /**
     * Hops to the main thread and rechecks the listener there, so output queued before stop is
     * dropped once stop clears it.
     */
    private void postOutput(final String text) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOutput(text);
                }
            }
        });
    }

    /**
     * Collects inspector output per check: lines with send false are buffered, and the line with
     * send true is merged with its buffer and sent to observers as one block.
     */
    private class ResultObservable extends Observable {
        /**
         * Buffered download lines keyed by URL and ping lines keyed by address; the timeout task
         * flushes and clears whatever remains.
         */
        final Map<String, String> httpResults = new HashMap<>();
        final Map<String, String> pingResults = new HashMap<>();
        final StringBuilder cpuBuffer = new StringBuilder();
        final StringBuilder nicBuffer = new StringBuilder();

        void onInspectorResult(String logText, InkeNetInspector.InkeInspectorType type, boolean send) {
            // NIC speed, upload, trace-route and MaxValue results are ignored here, and any other
            // type raises AssertionError.
            switch (type) {
                case NICSpeed:
                    break;
                case CpuFreq:
                    handleCpu(logText, send);
                    break;
                case Ping:
                    handlePing(logText, send);
                    break;
                case HttpUpload:
                    break;
                case HttpDownload:
                    handleHttpDownload(logText, send);
                    break;
                case MaxValue:
                    break;
                case TraceRoute:
                    break;
                default:
                    throw new AssertionError();
            }
        }

        private void handlePing(String logText, boolean send) {
            if (TextUtils.isEmpty(logText)) return;

            // Final ping line: the buffered replies for that address are prefixed, the entry is
            // removed and pingCount is decremented.
            if (send) {
                String ip = logText.substring(logText.indexOf("ping ") + 4, logText.indexOf(""));
                String value = pingResults.get(ip) + logText;
                logText = value + "" + ip + "";
                pingResults.remove(ip);
                pingCount.getAndDecrement();
                // Downloads are added to pendingCount before notifyObservers decrements it for
                // this ping, so the count cannot hit zero in between. Example with two addresses,
                // CPU on and one download: pending starts at 3 and drops to 2 after the first
                // ping. The second ping raises it to 3, then drops it to 2. CPU brings it to 1 and
                // the download to 0, which starts the trace route.
                if (pingCount.get() == 0) { //执行下一步HTTP检测
                    List<NetworkDiagnoseConfig.HttpList> lists = config.http_download_list;
                    if (!CollectionUtils.isEmpty(lists)) {
                        for (NetworkDiagnoseConfig.HttpList l : lists) {
                            pendingCount.getAndIncrement();
                            InspectorHelper.downloadFile(inspector, l);
                        }
                    }
                }
                // Without setChanged, notifyObservers would notify nobody.
                setChanged();
                notifyObservers(logText);
            } else {
                // Intermediate reply: appended with a newline to its address's buffer, which
                // starts a new entry when none or an empty one exists.
                String ip = logText.substring(logText.indexOf("from ") + 4, logText.indexOf(""));
                String preLine = pingResults.get(ip);
                if (StringUtils.isEmpty(preLine)) {
                    pingResults.put(ip, logText + "\n");
                } else {
                    String value = pingResults.get(ip) + logText + "\n";
                    pingResults.put(ip, value);
                }
            }
        }

        private void handleCpu(String logText, boolean send) {
            // The final line joins the buffered lines and is emitted as one block; the buffer is
            // then emptied so a later run starts clean.
            if (send) {
                cpuBuffer.append(logText);
                logText = cpuBuffer.toString() + "";
                cpuBuffer.delete(0, cpuBuffer.length());
                setChanged();
                notifyObservers(logText);
            } else {
                cpuBuffer.append(logText).append("\n");
            }
        }

        private void handleHttpDownload(String logText, boolean send) {
            // Same buffering as handlePing, keyed by the URL cut from the log text, but no counter
            // changes here; ResultObserver decrements pendingCount.
            String url = logText.substring(logText.indexOf("") + 1, logText.indexOf(""));
            if (send) { //总结
                String value = httpResults.get(url) + logText;
                logText = value + "" + url + "";
                httpResults.remove(url);
                setChanged();
                notifyObservers(logText);
            } else { //不在这里输出，在完成输出
                if (StringUtils.isEmpty(httpResults.get(url))) {
                    httpResults.put(url, logText + "\n");
                } else {
                    String value = httpResults.get(url) + logText + "\n";
                    httpResults.put(url, value);
                }
            }
        }
    }

    /**
     * Relays trace-route lines to TraceObserver, and a fresh one is made on each startTraceRoute
     * call.
     */
    private class TraceObservable extends Observable {
        void emit(String logs) {
            setChanged();
            notifyObservers(logs);
        }
    }

    private class ResultObserver implements Observer {
        ResultObserver(ResultObservable observable) {
            observable.addObserver(this);
        }

        @Override
        public void update(Observable o, Object arg) {
            postOutput(arg.toString());
            pendingCount.getAndDecrement();
            if (pendingCount.get() == 0) {
                startTraceRoute();
            }
        }
    }

    private class TraceObserver implements Observer {
        TraceObserver(TraceObservable observable) {
            observable.addObserver(this);
        }

        @Override
        public void update(Observable o, Object arg) {
            postOutput(arg.toString());
        }
    }

    /**
     * Feeds each non-null trace line to traceObservable; OnNetTraceFinished does nothing, because
     * finishCheck runs after the address loop instead.
     */
    private class TraceRouteListener implements LDNetTraceRoute.LDNetTraceRouteListener {
        @Override
        public void OnNetTraceUpdated(String log) {
            if (log == null) return;
            if (log.contains("") || log.contains("")) {
                log = log + "\n";
            }
            traceObservable.emit(log);
        }

        @Override
        public void OnNetTraceFinished() {

        }
    }

    private void startTraceRoute() {
        // The observer is attached before the work is submitted, so the first trace line has a
        // receiver.
        traceObservable = new TraceObservable();
        new TraceObserver(traceObservable);
        ExecutorPools.executor.get().submit(new Runnable() {
            @Override
            public void run() {
                LDNetTraceRoute ldNetTraceroute = LDNetTraceRoute.getInstance();
                ldNetTraceroute.initListenter(new TraceRouteListener());
                ldNetTraceroute.isCTrace = true;
                postOutput("");
                List<String> list = config.trace_route_list;
                if (list != null) {
                    // Addresses are traced in list order. Once stop has cleared the listener, the
                    // loop returns without finishCheck, since stop has already quit the inspector.
                    for (String ip : list) {
                        if (NetworkDiagnosePresenter.this.listener == null) { //可能检测期间被中断
                            return;
                        } else {
                            postOutput(ip + "\n");
                            ldNetTraceroute.startTraceRoute(ip);
                        }
                    }
                }
                // Also reached when trace_route_list is null or empty.
                finishCheck();
            }
        });
    }

    /**
     * Stops NIC monitoring, takes the summary from inspector.quit and posts it to the main thread.
     * Nulling inspector makes a second finishCheck or a later stop skip quitting it again, and
     * observers are detached so no late result is posted.
     */
    private void finishCheck() {
        if (inspector != null) {
            InspectorHelper.stopNicSpeedMonitor(inspector);
        }
        if (listener != null && inspector != null) {
            final String summary = inspector.quit();
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSummary(summary);
                    }
                }
            });
            inspector = null;
        }
        if (resultObservable != null) {
            resultObservable.deleteObservers();
        }
        if (traceObservable != null) {
            traceObservable.deleteObservers();
        }
    }

    @Override
    public void stop() {
        // Each step is null-guarded, so stop can run before start, after finishCheck or twice.
        // Clearing the listener also makes queued postOutput runnables and the trace loop do
        // nothing, and shutdownNow cancels the 10-second timeout if it has not run.
        if (resultObservable != null) {
            resultObservable.deleteObservers();
        }
        if (traceObservable != null) {
            traceObservable.deleteObservers();
        }
        if (inspector != null) {
            InspectorHelper.stopNicSpeedMonitor(inspector);
        }
        if (inspector != null) {
            inspector.quit();
            inspector = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (executor != null) {
            try {
                executor.shutdownNow();
                executor = null;
            } catch (Exception ignore) {}
        }
    }
}
