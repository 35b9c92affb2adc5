/*
 * Response body whose "bg" array holds the backgrounds, and which may be null.
 */
package com.quavatro.cyvozo.business.audio.background.repo

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo

data class BackgroundListModel(@SerializedName("bg") val items: List<RoomBgInfo>?) : ApiBaseResult()
