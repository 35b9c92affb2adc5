/*
 * Declares the Retrofit endpoint that asks the server for version data for a given scene, returned
 * as an RxJava Observable.
 */
package com.galleza.app.update.api

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.galleza.app.update.entity.UpdateData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

@ApiUrl(url = "App")
interface UpdateService {
    @GET("/api/public/check_version")
    fun checkVersion(@Query("scene") scene: String): Observable<ApiDataResult<UpdateData>>
}
