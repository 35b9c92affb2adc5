/*
 * Pairs a nullable HighLightModel and ActionModel in one IMsgModel message.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.room.dispatcher.IMsgModel
import com.quavatro.cyvozo.business.room.entity.ActionModel
import com.quavatro.cyvozo.business.room.entity.HighLightModel

/**
 * Gson maps highLight to the JSON key hight_light, so that spelling must stay.
 */
data class RoomPkSysModel(
        @SerializedName("hight_light")
        var highLight: HighLightModel?,
        var action: ActionModel?)
    : IMsgModel(), ProguardKeep
