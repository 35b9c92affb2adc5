/*
 * Reply of the info request, whose live object is parsed into a LiveModel.
 */
package com.quavatro.cyvozo.business.user.live.repo

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.common.plugin.model.LiveModel

data class LiveInfoResult(
    @SerializedName("live") val liveModel: LiveModel,
) : ApiBaseResult()
