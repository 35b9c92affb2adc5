/*
 * Response body for the user-click call; Gson fills url from the user_click JSON field, and it may
 * be null.
 */
package com.quavatro.cyvozo.linkmonitoring

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName

data class LinkMonitoringResult(
    @SerializedName("user_click") val url: String?
) : ApiBaseResult()
