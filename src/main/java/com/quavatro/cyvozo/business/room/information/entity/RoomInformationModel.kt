package com.quavatro.cyvozo.business.room.information.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.groupchat.bean.GroupProfileBean

/**
 * 房间（厅）信息类
 */
@Suppress("unused")
data class RoomInformationModel(
        @SerializedName(value = "live_name")
        val name: String,
        @SerializedName(value = "show_id")
        val showId: String,
        @SerializedName(value = "portrait")
        val creatorPortrait: String?,
        @SerializedName(value = "revenue_hall")
        var revenue: RevenueHallModel?,
        @SerializedName(value = "guild")
        val guild: GuildModel?,
        @SerializedName(value = "group_profile")
        val groupProfile: GroupProfileBean?,
        val exist: Int,
        @SerializedName(value = "member_count")
        val memberCount: Int
) : ProguardKeep
