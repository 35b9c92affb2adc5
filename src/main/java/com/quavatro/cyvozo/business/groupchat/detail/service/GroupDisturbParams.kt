/*
 * Request body with a group id and an integer switch flag, which Gson writes under the key switch.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupDisturbParams(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("switch") val switchStatus: Int
): ProguardKeep
