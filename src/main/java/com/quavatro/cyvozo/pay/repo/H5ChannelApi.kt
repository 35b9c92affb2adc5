/*
 * Declares the Retrofit GET for recharge channels on the "App" base; PurseRepository unwraps the
 * ApiDataResult and checks h5ChannelOn.
 */
package com.quavatro.cyvozo.pay.repo

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.pay.entity.H5ChannelsBean

import io.reactivex.Observable

import retrofit2.http.GET

@ApiUrl(url = "App")
interface H5ChannelApi {
    @GET("/api/online/shop/recharge")
    fun getH5Channels(): Observable<ApiDataResult<H5ChannelsBean>>
}
