/*
 * Request body pairing a group id with a target id; the property id is sent as to_id.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupUserPermission(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("to_id") val id: Int,
) : ProguardKeep
