/*
 * Gson fills this bean with a group's profile, one field per JSON key. isBan returns true only
 * when status equals 2, so every other status, including 0 and 1, returns false.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * forbidTime arrives as a Long and wholeForbid as a Boolean. status is an Int code, and this class
 * checks only the value 2. shutdownReason is a plain String that this class never ties to status.
 */
data class GroupProfileBean(@SerializedName("id")
                            val id: Int,
                            @SerializedName("name")
                            val name: String,
                            @SerializedName("live_id")
                            val liveId: String,
                            @SerializedName("background")
                            val backgroundUrl: String,
                            @SerializedName("description")
                            val description: String,
                            @SerializedName("scale")
                            val scale: Int,
                            @SerializedName("owner")
                            val owner: Int,
                            @SerializedName("slot")
                            val slot: Int,
                            @SerializedName("forbid_time")
                            val forbidTime: Long,
                            @SerializedName("status")
                            val status: Int,
                            @SerializedName("shutdown_reason")
                            val shutdownReason: String,
                            @SerializedName("whole_forbid")
                            val wholeForbid: Boolean) : ProguardKeep {
    //判断群状态是否被封禁
    fun isBan(): Boolean = status == 2
}
