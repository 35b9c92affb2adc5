/* Stand-in for the MSA OAID SDK (com.bun.supplier, not served): the device ids (OAID, VAID, AAID). */
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
