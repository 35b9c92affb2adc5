/*
 * An OkHttp DNS resolver that answers from DnsOptimizeManager's preferred-IP table when switching
 * and refresh are both enabled, returning that single address. Otherwise it falls back to the
 * system resolver.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

public class HttpDnsResolver implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Map<String, String> ipCache = DnsOptimizeManager.getInstance().getHostIpCache();
        DnsRefresher refresher = DnsRefresher.getInstance();
        if (!refresher.isSwitchEnabled() || !refresher.isRefreshEnabled()) {
            // Clearing the table here means that, once switching is enabled again, lookups use
            // system DNS until a ping round refills it.
            ipCache.clear();
            return Dns.SYSTEM.lookup(hostname);
        }

        String ipAddress = ipCache.get(hostname);
        if (!TextUtils.isEmpty(ipAddress)) {
            return Collections.singletonList(InetAddress.getByName(ipAddress));
        }

        return Dns.SYSTEM.lookup(hostname);
    }
}
