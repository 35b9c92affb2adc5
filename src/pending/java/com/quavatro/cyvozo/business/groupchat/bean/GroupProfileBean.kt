package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.a.c
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * The ban state comes only from status, and isBan() is true only for status 2. wholeForbid and
 * forbidTime are separate fields and never change what isBan() returns.
 */
data class GroupProfileBean(@c(a = "id")
                            val id: Int,
                            @c(a = "name")
                            val name: String,
                            @c(a = "live_id")
                            val liveId: String,
                            @c(a = "background")
                            val backgroundUrl: String,
                            @c(a = "description")
                            val description: String,
                            @c(a = "scale")
                            val scale: Int,
                            @c(a = "owner")
                            val owner: Int,
                            @c(a = "slot")
                            val slot: Int,
                            @c(a = "forbid_time")
                            val forbidTime: Long,
                            @c(a = "status")
                            val status: Int,
                            @c(a = "shutdown_reason")
                            val shutdownReason: String,
                            @c(a = "whole_forbid")
                            val wholeForbid: Boolean) : ProguardKeep {
    //判断群状态是否被封禁
    fun isBan(): Boolean = status == 2
}
