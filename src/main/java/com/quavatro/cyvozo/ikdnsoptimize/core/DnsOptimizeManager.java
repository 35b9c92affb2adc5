/*
 * Keeps the per-host table of preferred IPs that HttpDnsResolver reads. applyConfig optionally
 * updates the switching threshold, pings every listed IP of each host and records the fastest
 * reachable one. The previous choice is kept unless it trails the new best by more than the
 * threshold. A single PingListener, if set, receives each result and one final notice.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsOptimizeManager {

    private static DnsOptimizeManager instance = new DnsOptimizeManager();
    private PingListener pingListener;
    private Map<String, String> hostIpCache;
    /**
     * This is how many milliseconds the cached IP may trail the fastest one before it is replaced.
     * It starts at 2 and changes only when a config gives a positive httpdns_buffer.
     */
    private volatile int optimizeThresholdMs = 2;

    private DnsOptimizeManager() {
        hostIpCache = new ConcurrentHashMap<>();
    }

    public static DnsOptimizeManager getInstance() {
        return instance;
    }

    public void applyConfig(DnsConfigInfo dnsConfigInfo) {
        // A missing or empty host list leaves the threshold unchanged and starts no ping round, so
        // the listener gets no onPingFinished call.
        if (dnsConfigInfo.httpdns_hostnames == null
                || dnsConfigInfo.httpdns_hostnames.size() <= 0) {
            return;
        }
        if (dnsConfigInfo.httpdns_buffer > 0) {
            optimizeThresholdMs = dnsConfigInfo.httpdns_buffer;
        }
        pingHostnames(dnsConfigInfo.httpdns_hostnames);
    }

    private void pingHostnames(ArrayList<DnsNameIpsInfo> hostnames) {
        for (DnsNameIpsInfo hostInfo : hostnames) {
            if (!isValidHost(hostInfo)) {
                continue;
            }
            String hostname = hostInfo.hostname;

            int fastestRtt = Integer.MAX_VALUE;
            int ipRtt = -1;
            int lastIp2Rtt = -1;
            String optimizeIp = null;

            for (int i = 0, size = hostInfo.ip.size(); i < size; i++) {
                String ip = hostInfo.ip.get(i);
                if (TextUtils.isEmpty(ip)) {
                    continue;
                }
                ipRtt = PingUtil.ping(ip);

                PingListener listener = pingListener;
                if (listener != null) {
                    listener.onPingResult(hostname, ip, ipRtt);
                }

                Log.d("Dns", String.format(Locale.US, "ping host=%s, ip=%s, rtt=%s", hostname, ip, String.valueOf(ipRtt)));
                // Only replies under 300 ms count. Failures (-1) and slow replies neither become
                // the candidate nor show that the cached IP is still reachable.
                if (ipRtt > 0 && ipRtt < 300) {
                    // 寻找最优ping
                    if (ipRtt < fastestRtt) {
                        fastestRtt = ipRtt;
                        optimizeIp = ip;
                    }

                    // 寻找上一次成功的ping
                    String lastIp = hostIpCache.get(hostname);
                    if (TextUtils.equals(ip, lastIp)) {
                        lastIp2Rtt = ipRtt;
                    }
                }
            }

            // Example with threshold 2: if the cached IP answered in 12 ms and the best in 9 ms,
            // the difference of 3 switches to the new IP, while 10 ms against 9 keeps the cached
            // one. If the cached IP failed or none existed, lastIp2Rtt stays -1 and the best IP is
            // stored.
            if (!TextUtils.isEmpty(optimizeIp)
                    && (lastIp2Rtt == -1 || lastIp2Rtt - fastestRtt > optimizeThresholdMs)) {
                hostIpCache.put(hostname, optimizeIp);
                Log.d("Dns", String.format(Locale.US, "lastIp2Rtt=%s, optimizeIp=%s", String.valueOf(lastIp2Rtt), optimizeIp));
            }
        }

        PingListener listener = pingListener;
        if (listener != null) {
            listener.onPingFinished();
        }
    }

    private boolean isValidHost(DnsNameIpsInfo hostInfo) {
        return hostInfo != null && !TextUtils.isEmpty(hostInfo.hostname) && hostInfo.ip != null && hostInfo.ip.size() > 0;
    }

    public Map<String, String> getHostIpCache() {
        return hostIpCache;
    }

    public void setOnPingListener(PingListener pingListener) {
        this.pingListener = pingListener;
    }
}
