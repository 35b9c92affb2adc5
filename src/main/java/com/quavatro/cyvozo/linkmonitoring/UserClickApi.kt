/*
 * Retrofit interface for the user-click endpoint: a JSON POST with no body whose reply is parsed
 * into LinkMonitoringResult and delivered as an Observable.
 */
package com.quavatro.cyvozo.linkmonitoring

import com.galleza.android.network.ApiUrl
import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Headers

@ApiUrl(url = "App")
interface UserClickApi {

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/user/account/userclick")
    fun userClick(): Observable<LinkMonitoringResult>

}
