/*
 * Declares the Retrofit endpoints on the "Pay" base that PurseRepository calls to list pay gears,
 * create WeChat or Alipay orders and report a payment's status. Both create methods post to the
 * same path and differ only in their body type, whose default manner values differ.
 */
package com.quavatro.cyvozo.pay.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.pay.entity.PayGearsResult
import com.quavatro.cyvozo.pay.entity.PaymentAlipay
import com.quavatro.cyvozo.pay.entity.PaymentWechat

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

@ApiUrl(url = "Pay")
interface PaymentApi {
    @GET("/api/payment/info")
    fun getPayGears(@Query("channel") channel: String): Observable<PayGearsResult>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/payment/create")
    fun createWechatPayment(@Body param: PurseRepository.CreateWechatPaymentParam): Observable<PaymentWechat>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/payment/create")
    fun createAlipayPayment(@Body param: PurseRepository.CreateAlipyPaymentParam): Observable<PaymentAlipay>

    /**
     * The body's order field carries whatever PurseRepository.encryptOrder returned for the order.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/payment/statusNotify")
    fun statusNotify(@Body param: PurseRepository.PayStatusNotifyParam): Observable<ApiBaseResult>
}
