/*
 * Forwards the supplier's oaid to HttpClient.getInstance().reportChannel when the callback
 * arrives, but only if the supplier is non-null, supported and returns a non-null oaid.
 */
package com.quavatro.cyvozo.mechanism.http

import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier

class OaidListener : IIdentifierListener {
    override fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?) {
        if (idSupplier != null && idSupplier.isSupported) {
            val oaid = idSupplier.oaid
            if (oaid != null) {
                HttpClient.getInstance().reportChannel(oaid)
            }
        }
    }
}
