/*
 * Polls the connection config endpoint and passes a successful result to the address and timeout
 * holders. start schedules fetch on the computation executor at once and then every 30 seconds.
 * UaIpManager and SaIpManager also call fetch directly. The fetching flag is set under the class
 * lock and cleared on both the success and error paths. While a request is pending, calls to fetch
 * return at once instead of queuing.
 */
package com.quavatro.cyvozo.conn.config;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.conn.session.SessionHolder;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.mechanism.helper.StateTracer;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action0;

public class ConnConfigManager {

    /**
     * Shared by UaIpManager and SaIpManager. Whichever getHosts call first flips it to false
     * starts a fetch and returns an empty list.
     */
    public static volatile AtomicBoolean coldStart = new AtomicBoolean(true);
    private static volatile boolean fetching;

    public static void start() {
        RxExecutors.Computation.schedulePeriodically((Action0) ConnConfigManager::fetch, 0, 30, TimeUnit.SECONDS);
    }

    static void fetch() {
        synchronized (ConnConfigManager.class) {
            if (fetching) return;
            fetching = true;
        }
        ReqConnHost reqConnHost = new ReqConnHost();
        // Sends the current session value with the request.
        reqConnHost.session = SessionHolder.instance.session;
        RxHttp.request(reqConnHost, new ModelHttpResponse<>(ConnConfig.class), null, (byte) 0)
                .subscribe(response -> onFetched(response), new CrashReportAction1("") {
                    @Override
                    public void call(Throwable throwable) {
                        StateTracer.trace(fetching);
                        try {
                            super.call(throwable);
                        } finally {
                            // Cleared in finally so a throwing crash reporter still lets the next
                            // fetch run.
                            fetching = false;
                            StateTracer.trace(!fetching);
                        }
                    }
                });
    }

    private static void onFetched(ModelHttpResponse<ConnConfig> response) {
        StateTracer.trace(fetching);
        try {
            // A null response, a failed response or a missing result skips apply, but the finally
            // block still clears the flag.
            boolean isSuccess = response != null && response.isSuccess() && response.getResult() != null;
            if (isSuccess) {
                apply(response);
            }
        } finally {
            fetching = false;
            StateTracer.trace(!fetching);
        }
    }

    /**
     * Hosts are saved first, then timeouts, then backup URLs. The SessionHolder notifications sent
     * from ConnTimeouts and BackupUrlSelector therefore run after the new hosts are stored.
     */
    private static void apply(ModelHttpResponse<ConnConfig> response) {
        ConnConfig connConfig = response.getResult();
        AppLogger.info("长链接ip更新", connConfig);
        UaIpManager.updateHosts(connConfig.getUaHost());
        SaIpManager.updateHosts(connConfig.getSaSlotHost());
        ConnTimeouts.apply(connConfig);
        BackupUrlSelector.apply(connConfig);
    }

    @UrlBuilder.RequestInfo(host = "Serviceik_HOST/time/getconfig", builder = InkeDefaultURLBuilder.class)
    private static class ReqConnHost extends ParamEntity {
        public int session;
    }

}
