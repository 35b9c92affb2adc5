/*
 * Gson maps a group's live flag, online count and online member list into this bean.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * onlineCount is read on its own and is not computed from onlineInfos.
 */
data class GroupOnlineInfo (
        @SerializedName("live_status")
        val liveStatus: Boolean,
        @SerializedName("online_count")
        val onlineCount: Int,
        @SerializedName("online_info")
        val onlineInfos: List<MemberInfo>) : ProguardKeep
