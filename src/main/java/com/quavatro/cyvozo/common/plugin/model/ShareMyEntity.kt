/*
 * Returns the FromEntity that FromRegistry gives for the key "share_my".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object ShareMyEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("share_my")
    }

}
