/*
 * Retrofit endpoint that fetches one page of room backgrounds for a live room, starting from
 * recordid and asking for count items.
 */
package com.quavatro.cyvozo.business.audio.background.repo

import com.galleza.android.network.ApiUrl
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

@ApiUrl(url = "App")
interface BackgroundApi {

    @GET("/api/live/bg_list")
    fun fetchBackgroundList(
            @Query("liveid") liveId: String,
            @Query("recordid") recordId: Int,
            @Query("count") count: Int
    ): Observable<BackgroundListModel>
}
