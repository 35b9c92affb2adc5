/*
 * Declares the honor card endpoints. Two GET queries are keyed by a request_uid query parameter,
 * and one POST updates the display space.
 */
package com.galleza.honor.api

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiUrl
import com.galleza.honor.model.AllHonorCardResult
import com.galleza.honor.model.PersonalHonorCardResult
import com.galleza.honor.model.PostHonorCardParams

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service for honor cards; each call returns an Observable of the parsed result.
 */
@ApiUrl(url = "App")
interface HonorCardApi {
    @GET("/api/generalization_card/card")
    fun queryAllHonorCards(@Query("request_uid") requestId: Int, @Query("query_type") queryType: Int): Observable<AllHonorCardResult>

    @GET("/api/generalization_card/display_space/show")
    fun showPersonalHonorCard(@Query("request_uid") requestId: Int, @Query("from") from: Int): Observable<PersonalHonorCardResult>

    /**
     * The header declares the request body as UTF-8 JSON. The body object itself is serialized by
     * whichever converter the Retrofit instance is built with.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/generalization_card/display_space/update")
    fun updateHonorCardDisplay(@Body body: PostHonorCardParams): Observable<ApiBaseResult>
}
