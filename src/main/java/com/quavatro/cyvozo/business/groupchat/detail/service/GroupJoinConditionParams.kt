/*
 * Request body with a group id, an integer condition code and a uid, serialized by Gson with
 * group_id as the id key.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupJoinConditionParams(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("condition") val condition: Int,
    val uid: Int
) : ProguardKeep
