/*
 * One banned group member as Gson reads it; the JSON key forbid_time fills forbidTime, and every
 * other field uses its own name.
 */
package com.quavatro.cyvozo.business.groupchat.detail.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupChatBanMemberBean(
        val id:Int,
        val gender:Int,
        val birth:String,
        val nick:String,
        val portrait:String,
        val level:Int,
        @SerializedName(value = "forbid_time")
        val forbidTime:Int
): ProguardKeep
