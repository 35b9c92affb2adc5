/*
 * Describes one group member as decoded by Gson; JSON "position" fills permission and "on_line"
 * fills online, while other fields match by name.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class MemberInfo(
        val id: Int,
        val portrait: String,
        val nick: String,
        val gender: Int,
        val level: Int,
        @SerializedName("position")
        val permission: Int,
        @SerializedName("on_line")
        val online: Boolean
) : ProguardKeep
