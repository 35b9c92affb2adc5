/*
 * RxJava counterpart of LiveInfoApi.updateLiveInfo, with the same path and JSON body but an
 * Observable result, which GameInfoRepo composes with HttpTransformer.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiUrl
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

@ApiUrl(url = "App")
interface LiveUpdateApi {

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/live/update")
    fun updateLiveInfo(@Body param: UpdateLiveInfoParam): Observable<ApiBaseResult>
}
