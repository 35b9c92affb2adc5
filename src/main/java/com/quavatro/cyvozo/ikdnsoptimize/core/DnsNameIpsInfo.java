package com.quavatro.cyvozo.ikdnsoptimize.core;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * A host name and the IP addresses the server offers for it.
 */
public class DnsNameIpsInfo implements ProguardKeep {
    public String hostname;
    public ArrayList<String> ip;
}
