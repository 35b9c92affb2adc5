/*
 * Returns the FromEntity that FromRegistry gives for the key "slip".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object SlipEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("slip")
    }

}
