/*
 * Describes one vehicle wall item as Gson maps it: the wrapped GiftModel comes from the JSON key
 * "vehicle", alongside a count, size rates and a selection flag.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.model.entity

import com.google.gson.annotations.SerializedName
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class VehicleModel: BaseModel(), ProguardKeep {

    var count = 0// 数量

    @SerializedName("vehicle")
    var giftModel: GiftModel? = null

    var widthRate = 0.0

    var heightRate = 0.0

    var select: Boolean = false
}
