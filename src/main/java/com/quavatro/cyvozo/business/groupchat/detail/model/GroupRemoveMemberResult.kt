package com.quavatro.cyvozo.business.groupchat.detail.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 群成员被移除后的返回
 */
data class GroupRemoveMemberResult(
    @SerializedName("to_id") val removeId: Int,
) : ProguardKeep
