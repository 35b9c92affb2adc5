/*
 * Reply of the create request, carrying the new live room's id.
 */
package com.quavatro.cyvozo.business.user.live.repo

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName

data class CreateLiveResult(
    @SerializedName("id") val liveId: String = "",
) : ApiBaseResult()
