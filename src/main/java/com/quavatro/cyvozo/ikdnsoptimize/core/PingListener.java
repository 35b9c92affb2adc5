/*
 * Receives each ping result during a DnsOptimizeManager round and one call after all hosts are
 * done.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

public interface PingListener {

    void onPingResult(String host, String ip, int rtt);

    void onPingFinished();

}
