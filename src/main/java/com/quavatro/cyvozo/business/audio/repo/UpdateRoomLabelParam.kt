/*
 * Body for the label update, where @SerializedName sends liveId and id as live_id and sign_id.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class UpdateRoomLabelParam(
    @SerializedName("live_id")
    val liveId: String,
    @SerializedName("sign_id")
    val id: Int
) : ProguardKeep
