/*
 * Stand-in for NetEase LDNetDiagno (com.netease.LDNetDiagnoService, not served): traceroute. The
 * stand-in sends no probes to the host; it reports one line saying so and finishes.
 */
package com.netease.LDNetDiagnoService;

public class LDNetTraceRoute {
    private static LDNetTraceRoute instance;

    public boolean isCTrace;

    private LDNetTraceRouteListener listener;

    private LDNetTraceRoute() {
    }

    public static synchronized LDNetTraceRoute getInstance() {
        if (instance == null) {
            instance = new LDNetTraceRoute();
        }
        return instance;
    }

    public void initListenter(LDNetTraceRouteListener listener) {
        this.listener = listener;
    }

    public void startTraceRoute(String host) {
        LDNetTraceRouteListener current = listener;
        if (current == null) {
            return;
        }
        current.OnNetTraceUpdated("traceroute to " + host + ": not available\n");
        current.OnNetTraceFinished();
    }

    public interface LDNetTraceRouteListener {
        void OnNetTraceUpdated(String log);

        void OnNetTraceFinished();
    }
}
