/*
 * Returns the FromEntity that FromRegistry gives for the key "room_redPacket".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object RoomRedPacketEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("room_redPacket")
    }

}
