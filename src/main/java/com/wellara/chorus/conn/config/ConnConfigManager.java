/*
 * Periodically fetches connection settings from the server and pushes them into UaHostList,
 * SaSlotHostMap, SaBackupConfig and ConnTimeoutConfig. start schedules fetch on the computation
 * scheduler, first after 1 second and then every 30 seconds. A volatile flag makes a tick return
 * at once while a request is still in flight, and both callbacks clear it.
 */
package com.wellara.chorus.conn.config;

import com.wellara.chorus.conn.util.CrashReportAction1;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import java.util.concurrent.TimeUnit;

public final class ConnConfigManager {

    /**
     * Set before each request and cleared in the finally block of both the success and the error
     * callback.
     */
    private static volatile boolean requesting;

    public static void start() {
        // Each call to start schedules one more periodic task.
        RxExecutors.Computation.schedulePeriodically((rx.functions.Action0) ConnConfigManager::fetch, 1, 30, TimeUnit.SECONDS);
    }

    static void fetch() {
        if (requesting) {
            return;
        }
        requesting = true;
        ApiRequest.request(new ReqConnHost(), new JsonHttpResponse<>(ConnConfig.class), null).subscribe(conn->{
            com.quavatro.cyvozo.mechanism.helper.StateTracer.trace(requesting);
            try {
                // Only a successful response that carries a result entity changes anything;
                // otherwise the previous settings stay in place.
                if (conn != null && conn.success && conn.getResultEntity() != null) {
                    final ConnConfig host = conn.getResultEntity();
                    com.quavatro.cyvozo.logger.Logger.log("长链接ip更新", host);
                    UaHostList.update(host.getUaHost());
                    SaSlotHostMap.update(host.getSaSlotHost());
                    SaBackupConfig.update(host);
                    ConnTimeoutConfig.update(host);
                }
            } finally {
                // Clearing the flag in finally lets the next tick send a request even if one of
                // the updates above throws.
                requesting = false;
                com.quavatro.cyvozo.mechanism.helper.StateTracer.trace(true);
            }
        },new CrashReportAction1(""){
            @Override
            public void call(Throwable throwable) {
                com.quavatro.cyvozo.mechanism.helper.StateTracer.trace(requesting);
                try {
                    super.call(throwable);
                } finally {
                    // The flag is cleared even if reporting the error throws.
                    requesting = false;
                    com.quavatro.cyvozo.mechanism.helper.StateTracer.trace(!requesting);
                }
            }
        });
    }

    @UrlBuilder.RequestInfo(urlKey = "LINK_TIME_GETCONFIG", builder = InkeDefaultURLBuilder.class)
    private static class ReqConnHost extends ParamEntity {
        /**
         * The field initializer runs when fetch builds the request, so each request carries the
         * session current at that moment.
         */
        int session = com.quavatro.cyvozo.conn.session.SessionHolder.instance.session;
    }
}
