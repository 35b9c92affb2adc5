/*
 * Declares two Retrofit calls that return RxJava Observables: a GET for the rank list driven by
 * query parameters, and a POST that sets the stealth state.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor

import com.galleza.android.network.ApiUrl
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

@ApiUrl(url = "App")
interface GiftContributionApi {

    /**
     * All six arguments are sent as query parameters under the keys shown, with type sent as a
     * string.
     */
    @GET("/api/room/rank_list")
    fun getRankList(@Query("start") start: Int,
                    @Query("count") count: Int,
                    @Query("liveid") liveID: String,
                    @Query("uid") uid: Int,
                    @Query("liver_uid") liverUid: Int,
                    @Query("type") type: String): Observable<GiftContributionListResult>

    /**
     * The params object is sent as the request body, declared as UTF-8 JSON by this header.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/room_vip/set_stealth")
    fun setStealthState(@Body params: GiftContributorStealthParams): Observable<GiftContributorStealthStatusResult>
}
