/*
 * Returns the FromEntity that FromRegistry gives for the key "share".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object ShareEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("share")
    }

}
