/*
 * Carries the outcome of a red packet request, combining a code and message with the packet,
 * sender, reminder and gift data nested under their JSON keys.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import java.io.Serializable

/**
 * remindInfo, gift and sendInfo have no default and are nullable, so callers must handle their
 * absence; packetInfo also defaults to null.
 */
data class RedPacketResultModel(var code: Int = 0,
                                var phone: String = "",
                                var message: String = "",
                                @SerializedName("packet_info") var packetInfo: RedPacketModel? = null,
                                @SerializedName("is_show_remind") var isShowRemind: Boolean = false,
                                @SerializedName("remind_info") var remindInfo: RedPacketUserModel?,
                                var gold: Int = 0,
                                @SerializedName("packet_id") var redPacketId: String = "",
                                @SerializedName("gift_info") var gift: RedPacketGiftModel?,
                                @SerializedName("send_info") var sendInfo: RedPacketUserModel?) : ProguardKeep, Serializable
