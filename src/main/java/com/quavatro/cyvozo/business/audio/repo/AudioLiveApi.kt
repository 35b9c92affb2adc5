/*
 * Retrofit interface whose methods each return an RxJava Observable. It fetches location options
 * and share rules, and posts a room update to the same path that LiveInfoApi and LiveUpdateApi
 * use.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomTagOptionResult
import com.quavatro.cyvozo.business.audio.share.model.ShareRules
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

@ApiUrl(url = "App")
interface AudioLiveApi {

    @GET("/api/live/get_all_location")
    fun fetchLocations(): Observable<RoomTagOptionResult>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/live/update")
    fun updateLive(@Body wrapper: LiveRepository.UpdateWrapper): Observable<ApiBaseResult>

    @GET("/api/live/share_rules")
    fun fetchShareRules(): Observable<ApiDataResult<ShareRules>>
}
