/*
 * Declares two suspending Retrofit GET calls used by QuietlyGreetManager: an account check and the
 * fast-chat switch lookup.
 */
package com.quavatro.cyvozo.business.imchat.manager

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiUrl
import retrofit2.http.GET

@ApiUrl(url = "App")
interface CheckoutApi {

    @GET("/api/greet/check_account")
    suspend fun checkAccount() : ApiBaseResult

    @GET("/api/greet/check_switch")
    suspend fun checkSwitch() : GreetCheckoutSwitchModelResult
}
