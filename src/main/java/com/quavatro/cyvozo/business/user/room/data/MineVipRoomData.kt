/*
 * Wraps the lives array of the VIP room list response; the array may be absent.
 */
package com.quavatro.cyvozo.business.user.room.data

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class MineVipRoomData(
    @SerializedName("lives") val liveList: List<LiveItem>?
) : ProguardKeep
