/*
 * Describes one red packet read from JSON, with each annotated property bound to the snake_case
 * key given in its SerializedName.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import java.io.Serializable

/**
 * Every property has a default, so an empty instance can be built; gold and unit use their own
 * names as keys.
 */
data class RedPacketModel(@SerializedName("live_id") var liveId: String = "",
                          @SerializedName("packet_id") var redPacketId: String = "",
                          @SerializedName("packet_type") var redPacketType: Int = -1,
                          @SerializedName("prefix_context") var context: String = "",
                          @SerializedName("packet_data_state") var redPacketState: Boolean = false,
                          @SerializedName("open_time") var openTimeStamp: Long = -1,
                          var gold: Int = 0,
                          var unit: String = "钻") : ProguardKeep, Serializable
