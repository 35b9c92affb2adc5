/*
 * Retrofit endpoint that checks a kid-lock password, sent as a query parameter, and emits the
 * unlock result.
 */
package com.quavatro.cyvozo.business.main

import com.galleza.android.network.ApiUrl
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

@ApiUrl(url = "App")
interface KidLockApi {

    @GET("/api/user/kid_lock/check")
    fun checkKidLock(@Query("passwd") password: String): Observable<KidUnlockResult>
}
