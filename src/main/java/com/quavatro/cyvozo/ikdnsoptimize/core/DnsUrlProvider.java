/*
 * Supplies the URL from which DnsRefresher fetches the DNS config on each refresh.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

public interface DnsUrlProvider {

    String getUrl();

}
