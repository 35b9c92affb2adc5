/*
 * Wraps PaymentApi and H5ChannelApi in Rx streams: each call builds a service through
 * ApiServiceCreator, runs the response through ResultTransformer and, for list calls, maps it to a
 * plain list. Order creation fills the request body with defaults, so callers pass only a charge
 * id. Status reporting is a detached chain that encrypts the order, posts it with statusNotify and
 * only logs errors; the nested Function classes hold that chain's map and flatMap steps and the
 * list mappings.
 */
package com.quavatro.cyvozo.pay.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiException
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.base.utils.GlobalContext
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.base.utils.codec.Hex
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.pay.entity.H5ChannelItem
import com.quavatro.cyvozo.pay.entity.H5ChannelsBean
import com.quavatro.cyvozo.pay.entity.PayGear
import com.quavatro.cyvozo.pay.entity.PayGearsResult
import com.quavatro.cyvozo.pay.entity.PaymentAlipay
import com.quavatro.cyvozo.pay.entity.PaymentWechat

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object PurseRepository {
    /**
     * Request body for statusNotify; order holds whatever encryptOrder returned, not necessarily
     * the raw order id.
     */
    data class PayStatusNotifyParam(
        val order: String,
        val status: String,
        val result: String
    ) : ProguardKeep

    /**
     * Only charge_id must be given; the rest are sent as their defaults, so createWechatOrder(5)
     * posts charge_id 5, channel 0 and manner "weixin".
     */
    data class CreateWechatPaymentParam(
            val charge_id: Int,
            val channel: Int = 0,
            val manner: String = "weixin",
            val wx_sign: String = "1",
            val extend_act: String = "",
            val extend_data: String = "") : ProguardKeep

    data class CreateAlipyPaymentParam(
            val charge_id: Int,
            val channel: Int = 0,
            val manner: String = "alipay") : ProguardKeep

    /**
     * Emits the channel list only when the server reports h5ChannelOn == 1; otherwise
     * H5ChannelsMapper turns the response into an ApiException error.
     */
    fun getH5Channels(): Observable<List<H5ChannelItem>> {
        return ApiServiceCreator.create(H5ChannelApi::class.java)
                .getH5Channels()
                .compose(ResultTransformer())
                .map(H5ChannelsMapper)
    }

    /**
     * Always requests channel "0" and emits just the payGears list from the result.
     */
    fun getPayGears(): Observable<List<PayGear>> {
        return ApiServiceCreator.create(PaymentApi::class.java)
                .getPayGears("0")
                .compose(ResultTransformer())
                .map(PayGearsMapper)
    }

    fun createWechatOrder(chargeId: Int): Observable<PaymentWechat> {
        return ApiServiceCreator.create(PaymentApi::class.java)
                .createWechatPayment(CreateWechatPaymentParam(charge_id = chargeId))
                .compose(ResultTransformer())
    }

    fun createAlipayOrder(chargeId: Int): Observable<PaymentAlipay> {
        return ApiServiceCreator.create(PaymentApi::class.java)
                .createAlipayPayment(CreateAlipyPaymentParam(charge_id = chargeId))
                .compose(ResultTransformer())
    }

    /**
     * Fire-and-forget: the work runs on the io scheduler, so key loading and encryption stay off
     * the caller's thread. Nothing here observes the result; failures are only logged.
     */
    fun notifyPayStatus(order: String, status: String, result: String) {

        val api = ApiServiceCreator.create(PaymentApi::class.java)
        // The Disposable from subscribe is dropped, so callers can neither cancel the request nor
        // learn its outcome.
        Observable.just(order)
                .subscribeOn(Schedulers.io())
                .map(PayStatusParamMapper(order, status, result))
                .flatMap(PayStatusNotifier(api))
                .subscribe({ }, { e -> AppLogger.e("支付状态通知失败：$order, errMsg: ${e.message}") })
    }

    /**
     * Encrypts the order with the bundled RSA public key and hex-encodes it;
     * on failure the plain order is returned.
     */
    private fun encryptOrder(s: String): String {
        try {
            val assets = GlobalContext.getApplication().resources.assets
            val key = RsaUtils.loadPublicKey(assets.open("rsa_paysuc_public_key.pem"))
            // Encrypts the UTF-8 bytes of s and hex-encodes the ciphertext at two characters per
            // byte, so a 128-byte ciphertext becomes a 256-character string.
            return Hex.encodeHexString(RsaUtils.encrypt(s.toByteArray(), key))
        } catch (e: Exception) {
            AppLogger.e("订单信息加密失败：$s, errMsg: ${e.message}")
        }

        return s
    }

    /**
     * Ignores the emitted value t and builds the param from the captured order, which
     * notifyPayStatus sets to the same string it emits.
     */
    private class PayStatusParamMapper(private val order: String, private val status: String, private val result: String) : Function<String, PayStatusNotifyParam> {
        override fun apply(t: String): PayStatusNotifyParam {
            return t.toPayStatusParam()
        }

        private fun String.toPayStatusParam(): PayStatusNotifyParam {
            return PayStatusNotifyParam(encryptOrder(order), status, result)
        }
    }

    /**
     * Maps each built param to the statusNotify request, so flatMap subscribes to that request as
     * soon as the param is ready.
     */
    private class PayStatusNotifier(val api: PaymentApi) : Function<PayStatusNotifyParam, ObservableSource<out ApiBaseResult>> {
        override fun apply(t: PayStatusNotifyParam): ObservableSource<out ApiBaseResult> {
            return t.send()
        }

        private fun PayStatusNotifyParam.send(): ObservableSource<out ApiBaseResult> {
            return api.statusNotify(this)
        }
    }

    /**
     * Drops the wrapper and emits payGears as is, with no filtering.
     */
    private object PayGearsMapper : Function<PayGearsResult, List<PayGear>> {
        override fun apply(t: PayGearsResult): List<PayGear> {
            return t.toPayGears()
        }

        private fun PayGearsResult.toPayGears(): List<PayGear> {
            return this.payGears
        }
    }

    private object H5ChannelsMapper : Function<ApiDataResult<H5ChannelsBean>, List<H5ChannelItem>> {
        override fun apply(t: ApiDataResult<H5ChannelsBean>): List<H5ChannelItem> {
            // With the switch on, a null channels list yields an empty list rather than an error.
            return if (t.data.h5ChannelOn == 1) {
                t.data.channels ?: emptyList()
            } else {
                // Throwing inside map ends the stream with this error, carrying the server's code
                // and message.
                throw ApiException(t.code, t.message)
            }
        }

    }
}
