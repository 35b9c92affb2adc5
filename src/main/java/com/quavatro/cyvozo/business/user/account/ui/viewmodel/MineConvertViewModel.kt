/*
 * Drives a conversion screen. It loads the decorate config and the lucky point balance, and it
 * submits exchanges for a decoration or for lucky points. Each request goes through RxHttp with a
 * typed ModelHttpResponse and a callback that writes the result into one of the LiveData fields or
 * shows a toast on failure. The two exchange calls set convertingLiveData to true before the
 * request and back to false on both success and failure, so the UI can show progress. The nested
 * param classes carry their request paths in RequestInfo annotations.
 */
package com.quavatro.cyvozo.business.user.account.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.user.account.entity.DecorateConfigModel
import com.quavatro.cyvozo.business.user.account.entity.GiftExchangeResultModel
import com.quavatro.cyvozo.business.user.account.entity.MyLuckyPointModel
import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder.RequestInfo
import com.quavatro.cyvozo.network.http.HttpCallback
import com.quavatro.cyvozo.network.http.response.HttpResponse
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import com.quavatro.cyvozo.network.http.param.ParamEntity

class MineConvertViewModel : ViewModel() {

    val decorateConfigLiveData: MutableLiveData<DecorateConfigModel> = MutableLiveData()

    val luckyPointLiveData: MutableLiveData<MyLuckyPointModel> = MutableLiveData()

    val exchangeResultLiveData: MutableLiveData<GiftExchangeResultModel> = MutableLiveData()

    /**
     * True while an exchange request is in flight. Only exchangeDecorate and exchangeLuckyPoint
     * change it.
     */
    val convertingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun loadDecorateConfig() {
        val callback: HttpCallback<HttpResponse<*>> = object : HttpCallback<HttpResponse<*>> {
            override fun onSuccess(response: HttpResponse<*>?) {
                // Unchecked cast to the ModelHttpResponse passed into the request. A null resultEntity
                // is published as it is.
                val rsp = response as ModelHttpResponse<DecorateConfigModel>
                decorateConfigLiveData.value = rsp.resultEntity
            }

            // A failed load only shows the message, and decorateConfigLiveData keeps its previous
            // value.
            override fun onFail(code: Int, msg: String) {
                ToastUtils.show(msg)
            }
        }
        RxHttp.request(
            GetDecorateConfigRequestParam(),
            ModelHttpResponse(DecorateConfigModel::class.java),
            callback,
            0
        )
            .subscribe()
    }

    /**
     * Success needs both the success callback and resultEntity.isSuccess(). Otherwise, the
     * entity's error_msg is shown, or the response errorMsg when the entity or its message is
     * null. exchangeResultLiveData changes only on success.
     */
    fun exchangeDecorate(decorate_id: Int) {
        convertingLiveData.value = true
        val callback: HttpCallback<HttpResponse<*>> = object : HttpCallback<HttpResponse<*>> {
            override fun onSuccess(response: HttpResponse<*>?) {
                val rsp = response as ModelHttpResponse<GiftExchangeResultModel>
                convertingLiveData.value = false
                if (rsp.resultEntity?.isSuccess() == true) {
                    exchangeResultLiveData.value = rsp.resultEntity
                    ToastUtils.show(ContextUtils.getString(R.string.exchange_decorate_success))
                } else {
                    ToastUtils.show(rsp.resultEntity?.error_msg ?: rsp.errorMsg)
                }
            }

            override fun onFail(code: Int, msg: String) {
                convertingLiveData.value = false
                ToastUtils.show(msg)
            }
        }
        val param = ExchangeGiftParam()
        param.decorate_id = decorate_id
        RxHttp.requestPost(param, ModelHttpResponse(GiftExchangeResultModel::class.java), callback, 0)
            .subscribe()
    }

    /**
     * Publishes the lucky point model as received, including a null entity. Failures only show a
     * toast.
     */
    fun loadLuckyPoint() {
        val callback: HttpCallback<HttpResponse<*>> = object : HttpCallback<HttpResponse<*>> {
            override fun onSuccess(response: HttpResponse<*>?) {
                val rsp = response as ModelHttpResponse<MyLuckyPointModel>
                luckyPointLiveData.value = rsp.resultEntity
            }

            override fun onFail(code: Int, msg: String) {
                ToastUtils.show(msg)
            }
        }
        RxHttp.request(
            GetMyLuckyPointRequestParam(),
            ModelHttpResponse(MyLuckyPointModel::class.java),
            callback,
            0
        )
            .subscribe()
    }

    /**
     * The exchange response reuses MyLuckyPointModel. A success with non-null data therefore
     * refreshes luckyPointLiveData directly, without a second load. Any other outcome shows the
     * response errorMsg.
     */
    fun exchangeLuckyPoint() {
        convertingLiveData.value = true
        val callback: HttpCallback<HttpResponse<*>> = object : HttpCallback<HttpResponse<*>> {
            override fun onSuccess(response: HttpResponse<*>?) {
                val rsp = response as ModelHttpResponse<MyLuckyPointModel>
                convertingLiveData.value = false
                if (rsp.isSuccess && rsp.resultEntity != null && rsp.resultEntity!!.data != null) {
                    luckyPointLiveData.value = rsp.resultEntity
                    ToastUtils.show(ContextUtils.getString(R.string.convert_hoe_success))
                } else {
                    ToastUtils.show(rsp.errorMsg)
                }
            }

            override fun onFail(code: Int, msg: String) {
                convertingLiveData.value = false
                ToastUtils.show(msg)
            }
        }
        RxHttp.requestPost(
            ExchangeLuckyPointRequestParam(),
            ModelHttpResponse(
                MyLuckyPointModel::class.java
            ),
            callback,
            0
        )
            .subscribe()
    }

    /**
     * 获取换装配置
     */
    @RequestInfo(path = "App_HOST/api/gift_exchange/decorate_config", builder = InkeDefineUrlBuilder::class)
    class GetDecorateConfigRequestParam : ParamEntity()

    /**
     * 换装
     */
    @RequestInfo(path = "App_HOST/api/gift_exchange/exchange", builder = InkeDefineUrlBuilder::class)
    class ExchangeGiftParam : ParamEntity() {
        /**
         * Set by exchangeDecorate before posting, and 0 until then.
         */
        var decorate_id = 0
    }

    /**
     * 获取我的幸运值
     */
    @RequestInfo(
        path = "App_HOST/api/bubble/luck_point",
        reTry = true,
        builder = InkeDefineUrlBuilder::class
    )
    /**
     * Of the four request params here, only this one sets reTry in its RequestInfo.
     */
    class GetMyLuckyPointRequestParam : ParamEntity()

    /**
     * 兑换幸运值
     */
    @RequestInfo(path = "App_HOST/api/bubble/exchange", builder = InkeDefineUrlBuilder::class)
    class ExchangeLuckyPointRequestParam : ParamEntity()

}
