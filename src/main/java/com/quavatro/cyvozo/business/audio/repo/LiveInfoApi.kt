/*
 * Coroutine Retrofit interface whose suspending calls return the parsed body directly instead of
 * an Observable, so request failures are thrown in the caller's coroutine.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiUrl
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

@ApiUrl(url = "App")
interface LiveInfoApi {

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/live/update")
    suspend fun updateLiveInfo(@Body param: UpdateLiveInfoParam): ApiBaseResult

    @GET("/api/live/room/announcement")
    suspend fun fetchAnnouncement(
        @Query("id") id: String?,
        @Query("live_type") liveType: String?,
        @Query("sub_live_type") subLiveType: String?,
        @Query("creator_uid") creatorUid: Int
    ): RoomAnnouncementModel

}
