/*
 * Request body carrying a group id, a description string sent as desc, and a uid, with groupId
 * written as group_id.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupUpdatePresentationParams(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("desc") val desc: String,
    val uid: Int
) : ProguardKeep
