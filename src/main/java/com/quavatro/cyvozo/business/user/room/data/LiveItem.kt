/*
 * Holds one live room as Gson reads it from the server's JSON, with its creator nested as a
 * LiveCreator.
 */
package com.quavatro.cyvozo.business.user.room.data

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class LiveItem(
    @SerializedName("live_id") val liveId: String?,
    @SerializedName("show_id") val showId: Int,
    @SerializedName("live_name") val liveName: String?,
    @SerializedName("creator") val creator: LiveCreator?,
    @SerializedName("vip_level") val vipLevel: Int,
    @SerializedName("active_value") val activeValue: Int,
    @SerializedName("contribution_value") val contributionValue: Int
) : ProguardKeep
