package com.quavatro.cyvozo.business.room.redpacket.msg

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * @Description: 红包数量变化
 */
class RedPacketCountEvent(
        var liveId: String,   //直播间 id
        @SerializedName("tp")   // 红包类型
        val tp: String,
        @SerializedName("count")  // 剩余数量
        val count: Int,
        @SerializedName("portrait")   // 发送人头像
        val portrait: String,
        @SerializedName("cur_packet_id")  // 开启的红包 id
        val packetId: String,
        @SerializedName("open_time")  // 开启时间戳
        val openTime: Long
) : ProguardKeep
