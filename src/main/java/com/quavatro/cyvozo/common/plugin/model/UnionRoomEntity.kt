/*
 * Returns the FromEntity that FromRegistry gives for the key "union_room".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object UnionRoomEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("union_room")
    }

}
