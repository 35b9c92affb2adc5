package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.a.c
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * Nothing here ties onlineCount to onlineInfos.size, so they can differ.
 */
data class GroupOnlineInfo (
        @c(a = "live_status")
        val liveStatus: Boolean,
        @c(a = "online_count")
        val onlineCount: Int,
        @c(a = "online_info")
        val onlineInfos: List<MemberInfo>) : ProguardKeep
