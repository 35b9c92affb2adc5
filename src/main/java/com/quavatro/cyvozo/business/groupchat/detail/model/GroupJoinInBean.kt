package com.quavatro.cyvozo.business.groupchat.detail.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 进群条件
 */
data class GroupJoinInBean(
        @SerializedName(value = "join_condition")
        val status: Int
) : ProguardKeep
