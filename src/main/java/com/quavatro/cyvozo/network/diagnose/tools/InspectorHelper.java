/*
 * Static wrappers that pass diagnostic requests to an InkeNetInspector instance: batch pings, a
 * bounded file download set up from an HttpList entry, and starting or stopping CPU-frequency and
 * NIC-speed monitors. Only pingAll checks an argument; the other methods pass their values through
 * unchanged.
 */
package com.quavatro.cyvozo.network.diagnose.tools;

import com.wellara.inkenetinspector.InkeNetInspector;
import com.quavatro.cyvozo.base.utils.guava.Preconditions;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;

import java.util.ArrayList;

public class InspectorHelper {
    public static void pingAll(InkeNetInspector inkeNetInspector, ArrayList arrayList, int count, int timeout) {
        // A zero or negative timeout fails here before any ping is sent; count is not checked.
        Preconditions.checkArgument(timeout > 0);
        inkeNetInspector.pingAll(arrayList, count, timeout);
    }

    public static void downloadFile(InkeNetInspector inkeNetInspector, NetworkDiagnoseConfig.HttpList httpList) {
        // The HttpList fields give the URL and then the speed, data-size and duration limits of
        // the download, passed in that order.
        inkeNetInspector.downloadFile(httpList.url, httpList.max_speed, httpList.max_data_size, httpList.max_duration);
    }

    public static void startCpuFreqMonitor(InkeNetInspector inkeNetInspector) {
        inkeNetInspector.startCpuFreqMonitor();
    }

    public static void startNicSpeedMonitor(InkeNetInspector inkeNetInspector) {
        inkeNetInspector.startNicSpeedMonitor();
    }

    public static void stopNicSpeedMonitor(InkeNetInspector inkeNetInspector) {
        inkeNetInspector.stopNicSpeedMonitor();
    }
}
