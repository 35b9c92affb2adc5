/*
 * Logs diagnostics after a connection error: the stack trace, the network type and state, the
 * carrier, and one speed sample. scheduleSpeedLog snapshots device-wide and per-uid traffic
 * counters, waits 2000 ms on an Rx timer, reads them again and logs the differences as speeds. The
 * speedLogging flag is set under the class lock and cleared when logSpeed finishes. While it is
 * set, new samples are skipped.
 */
package com.quavatro.cyvozo.conn.diagnostics;

import android.net.TrafficStats;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.helper.StateTracer;
import com.netease.LDNetDiagnoUtils.LDNetUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class NetworkDiagnostics {

    private static volatile boolean speedLogging;

    public static void logError(String tag, Throwable th) {
        AppLogger.info(tag, "发生异常，堆栈:");
        AppLogger.info(tag, Log.getStackTraceString(th));
        AppLogger.info("%s: network type: %s", tag, Networks.getNetworkType());
        AppLogger.info("%s: network isConnected Now ? %s", tag, Networks.isConnected());
        AppLogger.info("%s: network isAvailable Now ? %s", tag, Networks.isAvailable());
        // The speed lines appear about 2000 ms later, after the carrier line below.
        scheduleSpeedLog();
        AppLogger.info("%s: 运行商: %s", tag, LDNetUtil.getMobileOperator(ContextUtils.getContext()));
    }

    public static void scheduleSpeedLog() {
        synchronized (NetworkDiagnostics.class) {
            if (speedLogging) return;
            speedLogging = true;
        }
        final long totalRxBytesNow = TrafficStats.getTotalRxBytes();
        final long totalTxBytesNow = TrafficStats.getTotalTxBytes();
        // The uid counters cover only traffic of this process's uid, next to the device-wide
        // totals.
        final int uid = android.os.Process.myUid();
        final long uidTxBytesNow = TrafficStats.getUidTxBytes(uid);
        final long uidRxBytesNow = TrafficStats.getUidRxBytes(uid);
        // Measures traffic again after 2000 ms and logs the difference.
        Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .subscribe(tick -> logSpeed(totalTxBytesNow, totalRxBytesNow, uid, uidTxBytesNow, uidRxBytesNow, tick),
                        NetworkDiagnostics::logSpeedFailure);
    }

    /**
     * The divisor 2000 matches the timer delay, so each speed is averaged over that window.
     */
    private static void logSpeed(long totalTxBytesNow, long totalRxBytesNow, int uid, long uidTxBytesNow, long uidRxBytesNow, Long tick) {
        StateTracer.trace(speedLogging);
        try {
            long totalRxBytes = TrafficStats.getTotalRxBytes();
            long totalTxBytes = TrafficStats.getTotalTxBytes();
            AppLogger.info("device total upstream speed Now ? %s Kb/s", formatSpeed(totalTxBytes, totalTxBytesNow, 2000));
            AppLogger.info("device total downstream speed Now ? %s Kb/s", formatSpeed(totalRxBytes, totalRxBytesNow, 2000));

            long uidTxBytes = TrafficStats.getUidTxBytes(uid);
            long uidRxBytes = TrafficStats.getUidRxBytes(uid);

            AppLogger.info("exampleapp upstream speed now ? %s Kb/s", formatSpeed(uidTxBytes, uidTxBytesNow, 2000));
            AppLogger.info("exampleapp downstream speed now ? %s Kb/s", formatSpeed(uidRxBytes, uidRxBytesNow, 2000));
        } finally {
            speedLogging = false;
            StateTracer.trace(!speedLogging);
        }
    }

    private static void logSpeedFailure(Throwable throwable) {
        AppLogger.error("logNetworkSpeed failed, " + throwable.getMessage());
    }

    private static String formatSpeed(long bytes, long bytesNow, int time) {
        // Bytes per millisecond divided by 1.024 gives kibibytes per second. For example, 4096
        // bytes over 2000 ms is 2.048, which becomes 2.00. Locale.US fixes the decimal point.
        double speed = (double) (bytes - bytesNow) / time;
        speed /= 1.024;
        return String.format(Locale.US, "%.2f", speed);
    }

}
