/*
 * Returns the FromEntity that FromRegistry gives for the key "union_play".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object UnionPlayEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("union_play")
    }

}
