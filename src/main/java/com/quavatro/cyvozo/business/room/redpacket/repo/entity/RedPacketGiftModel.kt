/*
 * Describes one gift in a red packet, filled by Gson from JSON. Every property has a default, so
 * it can be built with no arguments. It is passed around as Serializable rather than Parcelable.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

import java.io.Serializable

data class RedPacketGiftModel(
        @SerializedName("gift_id")
        var giftId: Int = 0,
        @SerializedName("gift_name")
        var giftName: String = "0",
        @SerializedName("gift_image")
        var giftIcon: String = "0",
        @SerializedName("gift_gold")
        var giftGold: Int = 0,
        @SerializedName("is_send")
        var isSend: Boolean = false) : ProguardKeep, Serializable
