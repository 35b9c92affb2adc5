/*
 * Implements the vehicle wall repository by handing each request straight to VehicleWallNetManager
 * and returning its Observable, with no caching or mapping.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.model

import com.cyvozo.gift.giftwall.slider.vehicle.manager.VehicleWallNetManager
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleWallListModel
import rx.Observable

class VehicleWallListRepositoryImpl : VehicleWallListRepository {
    override fun fetchVehicleWallList(): Observable<VehicleWallListModel?> {
        return VehicleWallNetManager.fetchVehicleWallList()
    }
}
