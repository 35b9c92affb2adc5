/*
 * One page of vehicle usage records from getUserRecord; items may be null, and "offset" is kept as
 * page.
 */
package com.quavatro.cyvozo.user.privilege.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class RecordDataWrapper(
    @SerializedName("info") val items: List<VehicleRecordItem>?,
    @SerializedName("offset") val page: String,
    @SerializedName("has_more") val hasMore: Boolean
) : ProguardKeep
