/*
 * Callback that receives an updated vehicle wall list model, which may be null.
 */
package com.cyvozo.gift.giftwall.slider.vehicle

import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleWallListModel

/**
 * 座驾墙数据回调
 */
interface VehicleWallListCallback {
    fun onWallListUpdated(listModel: VehicleWallListModel?)
}
