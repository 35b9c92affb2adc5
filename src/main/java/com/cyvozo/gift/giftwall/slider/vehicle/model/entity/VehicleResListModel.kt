/*
 * Wraps a vehicle resource response whose nullable data block holds a list of VehicleResModel
 * entries and a version string.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.model.entity

import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.base.utils.ProguardKeep

class VehicleResListModel: BaseModel() {

    var data: VehicleData? = null

    class VehicleData: ProguardKeep {
        var info: MutableList<VehicleResModel>? = null

        var version: String? = null
    }
}
