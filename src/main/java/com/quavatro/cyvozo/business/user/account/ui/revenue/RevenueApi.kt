/*
 * Declares a GET endpoint for the hall revenue flag, returned as an Observable of wrapped
 * RevenueData.
 */
package com.quavatro.cyvozo.business.user.account.ui.revenue

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import io.reactivex.Observable
import retrofit2.http.GET

@ApiUrl(url = "App")
interface RevenueApi {
    @GET("/api/guild/hall_revenue")
    fun fetchRevenue(): Observable<ApiDataResult<RevenueData>>
}
