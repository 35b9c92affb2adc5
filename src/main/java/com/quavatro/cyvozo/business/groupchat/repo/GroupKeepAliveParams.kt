/*
 * Keep-alive request body: groupId is sent as group_id and readMaxMsgId as sequence_read.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupKeepAliveParams(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("sequence_read") val readMaxMsgId: Long,
) : ProguardKeep
