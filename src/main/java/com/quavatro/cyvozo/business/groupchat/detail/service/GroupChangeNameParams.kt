/*
 * Request body carrying a group id, a new name string and a uid; Gson writes groupId as group_id.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupChangeNameParams(
    @SerializedName("group_id") val groupId: Int,
    val name: String,
    val uid: Int
) : ProguardKeep
