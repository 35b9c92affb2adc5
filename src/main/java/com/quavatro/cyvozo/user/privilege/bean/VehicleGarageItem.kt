/*
 * Pairs one vehicle with a count, as listed inside VehicleGarage.
 */
package com.quavatro.cyvozo.user.privilege.bean

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class VehicleGarageItem(
    val vehicle: Vehicle,
    val count: Int
) : ProguardKeep
