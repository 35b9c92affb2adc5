package com.quavatro.cyvozo.business.user.account.ui.revenue

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import io.reactivex.q
import retrofit2.b.f

@ApiUrl(url = "App")
interface RevenueApi {
    /**
     * Returns the hall_revenue flag wrapped in ApiDataResult, which RevenueViewModel reads.
     */
    @f(a = "/api/guild/hall_revenue")
    fun fetchRevenue(): q<ApiDataResult<RevenueData>>
}
