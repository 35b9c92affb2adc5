/*
 * Carries only the resource id nested inside a Vehicle's JSON.
 */
package com.quavatro.cyvozo.user.privilege.bean

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class VehicleResource(
    val id: Int
) : ProguardKeep
