/*
 * Suspending Retrofit interface for room labels. It reads the current label, lists all labels for
 * a live id and posts a new choice as JSON.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomAllLabelModelResult
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomLabelModelResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

@ApiUrl(url = "App")
interface RoomLabelApi {

    @GET("/api/live/angle_sign/now")
    suspend fun fetchNowLabel(@Query("live_id") liveId: String): RoomLabelModelResult

    @GET("/api/live/angle_sign/list")
    suspend fun fetchAllLabels(@Query("live_id") liveId: String): RoomAllLabelModelResult

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/live/angle_sign/update")
    suspend fun updateLabel(@Body param: UpdateRoomLabelParam): ApiBaseResult

}
