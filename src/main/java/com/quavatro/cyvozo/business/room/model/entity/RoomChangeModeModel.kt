/*
 * Parses a payload with Gson: a tp type string plus the JSON info object, read into a LiveModel.
 */
package com.quavatro.cyvozo.business.room.model.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.LiveModel

class RoomChangeModeModel : ProguardKeep {
    /**数据类型 */
    var tp: String? = null
    /**主要内容*/
    @SerializedName("info")
    var liveMode: LiveModel? = null
}
