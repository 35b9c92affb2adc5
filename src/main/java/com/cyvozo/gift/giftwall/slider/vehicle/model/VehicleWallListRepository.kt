/*
 * Supplies the vehicle wall list as an rx Observable of a nullable model.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.model

import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleWallListModel
import rx.Observable

interface VehicleWallListRepository {
    fun fetchVehicleWallList(): Observable<VehicleWallListModel?>
}
