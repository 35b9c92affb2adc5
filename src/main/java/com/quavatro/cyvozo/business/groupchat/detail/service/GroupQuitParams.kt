/*
 * Request body holding only a group id, written by Gson as group_id through the annotation on the
 * backing field.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupQuitParams(
    @field:SerializedName("group_id") val groupId: Int
) : ProguardKeep
