/*
 * One manager entry parsed by Gson, pairing a UserModel with the duty_id number and an online
 * flag; Gson can leave user null if the key is absent.
 */
package com.quavatro.cyvozo.business.room.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.UserModel

data class ManagerModel(
        @SerializedName("user") val user: UserModel,
        @SerializedName("duty_id") val dutyId: Int,
        @SerializedName("online") val online: Boolean
) : ProguardKeep
