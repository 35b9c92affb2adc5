/*
 * Gson response holding the managers and the duties lists; either list is null when its key is
 * missing.
 */
package com.quavatro.cyvozo.business.room.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class ManagerListModel(
        @SerializedName("manager") val managers: List<ManagerModel>?,
        @SerializedName("duties") val duties: List<DutyModel>?
) : ProguardKeep
