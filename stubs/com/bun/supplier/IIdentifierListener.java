/* Stand-in for the MSA OAID SDK (com.bun.supplier, not served): receives the device id supplier. */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
