package com.quavatro.cyvozo.business.room.information.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 公会信息类
 */
@Suppress("unused")
data class GuildModel(
        @SerializedName(value = "id")
        val id: Int,
        @SerializedName(value = "name")
        val name: String
) : ProguardKeep
