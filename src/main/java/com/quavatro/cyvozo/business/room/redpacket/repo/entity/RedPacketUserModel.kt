/*
 * Describes one user tied to a red packet, with identity, portrait, gold and rank fields read from
 * JSON.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import java.io.Serializable

/**
 * uid defaults to -1 when unset, and isBestLucky is read from the is_biggest key.
 */
data class RedPacketUserModel(@SerializedName("packet_id") var redPacketId: String = "",
                              var uid: Int = -1,
                              var nick: String = "",
                              var portrait: String = "",
                              var gold: Int = 0,
                              var rank: Int = 0,
                              @SerializedName("is_biggest") var isBestLucky: Boolean = false) : ProguardKeep, Serializable
