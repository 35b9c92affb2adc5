package com.quavatro.cyvozo.business.room.redpacket.msg

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * @Description: 自己领取红包的状态
 */
data class RedPacketStateEvent(
        var liveId: String,     //直播间 id
        @SerializedName("packet_id") val packetId: String,  // 红包 id
        @SerializedName("red_packet_state") val mineState: Int, // 自己是否抢到
        @SerializedName("my_packet_index") val mineIndex: Int // 自己是第几个抢到的
) : ProguardKeep
