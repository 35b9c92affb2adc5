/*
 * Request body with a group id and an integer switch flag written by Gson under switch, the same
 * shape as GroupDisturbParams.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupSetTopParams(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("switch") val switchStatus: Int
): ProguardKeep
