/*
 * One usage record entry, keyed by the same resource and child ids that useVehicle takes; "ttl"
 * maps to duration, and time stays a raw string.
 */
package com.quavatro.cyvozo.user.privilege.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class VehicleRecordItem(
    @SerializedName("icon") val iconUrl: String?,
    @SerializedName("vehicle_res_id") val resId: Int,
    @SerializedName("vehicle_child_id") val childId: Int,
    @SerializedName("vehicle_name") val name: String?,
    @SerializedName("from") val from: String?,
    @SerializedName("time") val time: String?,
    @SerializedName("ttl") val duration: Int
) : ProguardKeep
