package com.galveno.jlcore.proxy;

/**
 * Device ids from the OAID service; empty strings when unsupported.
 */
public class SupplementIdsInfo {
    public final boolean isSupport;
    public final String oaid;
    public final String vaid;
    public final String aaid;

    public SupplementIdsInfo(boolean isSupport, String oaid, String vaid, String aaid) {
        this.isSupport = isSupport;
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }
}
