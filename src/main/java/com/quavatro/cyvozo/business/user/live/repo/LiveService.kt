/*
 * Retrofit interface for the two GET calls that CreateLiveRepo chains: one creates a room by type,
 * the other reads a room by id.
 */
package com.quavatro.cyvozo.business.user.live.repo

import com.galleza.android.network.ApiUrl
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

@ApiUrl(url = "App")
interface LiveService {
    @GET("/api/live/create")
    fun createLive(
        @Query("live_new_type") liveNewType: Int
    ): Observable<CreateLiveResult>

    @GET("/api/live/info")
    fun getLiveInfo(
        @Query("id") liveId: String
    ): Observable<LiveInfoResult>
}
