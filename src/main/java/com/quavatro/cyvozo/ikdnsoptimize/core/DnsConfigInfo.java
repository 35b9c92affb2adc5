package com.quavatro.cyvozo.ikdnsoptimize.core;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * HTTP-DNS settings from the server: whether it is on, how often to refresh (s), how much faster (ms) an IP
 * must answer than system DNS to be used, and the hosts with their candidate IPs.
 */
public class DnsConfigInfo implements ProguardKeep {
    public boolean httpdns_switch;
    public int httpdns_refresh_timeout;
    public int httpdns_buffer;
    public ArrayList<DnsNameIpsInfo> httpdns_hostnames;
}
