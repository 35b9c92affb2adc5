/*
 * Returns the FromEntity that FromRegistry gives for the key "unknown".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object UnknownEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("unknown")
    }

}
