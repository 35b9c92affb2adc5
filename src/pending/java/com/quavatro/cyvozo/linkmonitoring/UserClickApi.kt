package com.quavatro.cyvozo.linkmonitoring

import com.galleza.android.network.ApiUrl
import io.reactivex.q
import retrofit2.b.o
import retrofit2.http.Headers

@ApiUrl("App")
interface UserClickApi {

    /**
     * The request has no body, but the JSON content type header is still sent.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @o(a = "/user/account/userclick")
    fun userClick(): q<LinkMonitoringResult>

}
