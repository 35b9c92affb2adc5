/*
 * Retrofit service for two wallet GET endpoints, each returning an RxJava Observable;
 * WalletRepository creates it through ApiServiceCreator and composes ResultTransformer onto each
 * call.
 */
package com.galleza.android.wallet.repository

import com.galleza.android.network.ApiUrl
import com.galleza.android.wallet.entity.FirstRechargeResult
import com.galleza.android.wallet.entity.PurseDataResult
import io.reactivex.Observable
import retrofit2.http.GET

@ApiUrl(url = "App")
interface WalletApi {

    @GET("/api/statistic/info")
    fun getPurseInfo(): Observable<PurseDataResult>

    @GET("/api/first_recharge/switch")
    fun getFirstRechargeSwitch(): Observable<FirstRechargeResult>

}
