/*
 * Retrofit endpoints for PK duration purchases, returning RxJava Observables that
 * PkDurationRepository wraps; buyTime posts a PkDurationAddParams body as JSON, while getBuyConfig
 * fetches the purchase configuration without a body and so sets no Content-Type header.
 */
package com.quavatro.cyvozo.business.room.pk.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkDurationConfigModel

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

@ApiUrl(url = "App")
interface PkDurationApi {

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/pk/buy_time")
    fun buyTime(@Body params: PkDurationAddParams): Observable<ApiBaseResult>

    @GET("/api/pk/buy_config")
    fun getBuyConfig(): Observable<ApiDataResult<RoomPkDurationConfigModel>>
}
