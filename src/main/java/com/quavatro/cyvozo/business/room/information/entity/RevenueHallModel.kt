package com.quavatro.cyvozo.business.room.information.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * "收益厅"信息类
 */
@Suppress("unused")
data class RevenueHallModel(
    @SerializedName(value = "name")
    val name: String,
    @SerializedName(value = "grade")
    val grade: Int,
    @SerializedName(value = "rank")
    val rank: Int,
    @SerializedName(value = "up_progress")
    val progress: Int,
    @SerializedName(value = "host_uid")
    val hostUid: Int
) : ProguardKeep
