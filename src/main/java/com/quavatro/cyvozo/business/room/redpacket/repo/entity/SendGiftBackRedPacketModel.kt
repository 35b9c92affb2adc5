/*
 * Gson-mapped model carrying the "send_type" value, which defaults to 1 when built without
 * arguments.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class SendGiftBackRedPacketModel(
    @SerializedName("send_type") var sendType: Int = 1
) : ProguardKeep
