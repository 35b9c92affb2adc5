/*
 * Models the vehicle wall list response, whose optional data block carries the vehicle items under
 * the JSON key item_list.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.model.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class VehicleWallListModel : BaseModel(), ProguardKeep {

    var data: VehicleListData? = null

    class VehicleListData : ProguardKeep {

        @SerializedName("item_list")
        var list: List<VehicleModel>? = null
    }
}
