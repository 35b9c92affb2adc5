/*
 * Returned by both getUserVehicles and getVehicleBag; the "info" list may be null.
 */
package com.quavatro.cyvozo.user.privilege.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class VehicleGarage(
    @SerializedName("info") val items: List<VehicleGarageItem>?
) : ProguardKeep
