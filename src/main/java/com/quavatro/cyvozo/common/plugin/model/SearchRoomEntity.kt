/*
 * Returns the FromEntity that FromRegistry gives for the key "searchRoom".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object SearchRoomEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("searchRoom")
    }

}
