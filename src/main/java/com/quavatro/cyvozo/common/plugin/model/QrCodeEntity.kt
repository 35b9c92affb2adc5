/*
 * Returns the FromEntity that FromRegistry gives for the key "qrCode".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object QrCodeEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("qrCode")
    }

}
