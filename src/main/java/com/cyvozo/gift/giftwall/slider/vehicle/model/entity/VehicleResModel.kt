/*
 * Holds one vehicle resource record, and Gson fills each property from its vehicle_-prefixed JSON
 * key. A property can be renamed freely, but changing an annotation string changes which key is
 * read.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.model.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

class VehicleResModel: ProguardKeep {

    @SerializedName("vehicle_price")
    var price: Int? = 0

    @SerializedName("vehicle_name")
    var name: String? = null

    @SerializedName("vehicle_store_icon")
    var storeIcon: String? = null

    @SerializedName("vehicle_animation")
    var anim: String? = null

    @SerializedName("vehicle_res_id")
    var resId: Int? = 0

    @SerializedName("vehicle_tab_icon")
    var tabIcon: String? = null
}
