/*
 * Drives the headline publish screen: four HTTP requests, for headline config, publishing, lucky
 * points and their exchange, report to a PublishContract.View and to toasts. Each public action
 * cancels its own previous subscription first, so only the latest request of each kind reports
 * back. Private builders pair an annotated ParamEntity with a ModelResponseHandler, and all but
 * the publish builder unwrap its entity. Call release when the screen goes away.
 */
package com.galleza.business.headlines

import android.text.TextUtils
import com.galleza.business.headlines.bean.ExchangeResultModel
import com.galleza.business.headlines.bean.HeadLineResultModel
import com.galleza.business.headlines.bean.LuckyPointResultModel
import com.galleza.business.headlines.bean.PublishResultModel
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.mechanism.http.HttpWorkerWrapper
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity
import rx.Subscription
import rx.Observable
import java.util.concurrent.TimeUnit

class PublishPresenter(view: PublishContract.View?) {

    private var publishSubscription: Subscription? = null
    private var headLineSubscription: Subscription? = null
    private var luckyPointSubscription: Subscription? = null
    private var exchangeSubscription: Subscription? = null

    /**
     * Nullable and settable only inside the class, so release is the only way the view gets
     * cleared; every callback reaches it through view?.
     */
    var view: PublishContract.View? = view
        private set

    private var lastPublishTime: Long = -1

    fun loadHeadLines() {
        headLineSubscription?.unsubscribe()
        headLineSubscription = buildHeadLineRequest().subscribe({
            val headLine = it?.data
            // On success only showHeadLine runs; hideLoading is called just on the failure paths,
            // with the server's error_msg when a response arrived or the fixed text when it was
            // null.
            if (it != null && it.isSuccess && headLine != null) {
                view?.showHeadLine(headLine)
                return@subscribe
            }

            view?.hideLoading()
            ToastManager.getInstance().showToast(if (it != null) it.error_msg else "获取配置信息请求失败")
        }, {
            view?.hideLoading()
            ToastManager.getInstance().showToast("获取配置信息请求失败")
        })
    }

    fun publish(type: Int, count: Int, content: String) {
        publishSubscription?.unsubscribe()
        view?.showLoading()

        lastPublishTime = System.currentTimeMillis()

        // Runs the post on the IO scheduler, holds each result 900 ms, unwraps the handler's
        // entity, then delivers on the Android main thread.
        publishSubscription = buildPublishRequest(type, count, content)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .delay(900, TimeUnit.MILLISECONDS)
                .map { it?.entity }
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    val data = it?.data
                    if (data != null) {
                        view?.showPoint(data.point)
                    } else {
                        // -1 is passed to showPoint whenever no data came back, here and in the
                        // error branch.
                        view?.showPoint(-1)
                    }

                    // A toast is shown on every result: the server's error_msg when non-empty,
                    // else the fixed fallback text.
                    var msg = if(it != null && !TextUtils.isEmpty(it.error_msg)) it.error_msg else "网络不稳定，请稍后再试"

                    ToastManager.getInstance().showToast(msg)

                    if (it?.dm_error == 513) {
                        view?.onPublishBlocked()
                    }
                }, {
                    ToastManager.getInstance().showToast("网络不稳定，请稍后再试")
                    view?.showPoint(-1)
                })
    }

    fun loadLuckyPoint() {
        luckyPointSubscription?.unsubscribe()
        luckyPointSubscription = buildLuckyPointRequest().subscribe({
            val luckyPoint = it?.data
            if (it != null && it.isSuccess && luckyPoint != null) {
                view?.showLuckyPoint(luckyPoint.luck_point)
                return@subscribe
            }
            // Failures only toast; the view is not told, so its lucky point display stays
            // unchanged.
            val msg = if(it != null && !TextUtils.isEmpty(it.error_msg)) it.error_msg else "网络不稳定，获取幸运值失败"
            ToastManager.getInstance().showToast(msg)
        }, {
            ToastManager.getInstance().showToast("网络不稳定，请稍后再试")
        })
    }

    fun exchangeLuckyPoint() {
        exchangeSubscription?.unsubscribe()
        exchangeSubscription = buildExchangeRequest().subscribe({
            val luckyPoint = it?.data
            if (it != null && it.isSuccess && luckyPoint != null) {
                view?.showLuckyPoint(luckyPoint.luck_point)
                // On success the server's error_msg is shown as the toast text alongside the new
                // lucky point value.
                ToastManager.getInstance().showToast(it.error_msg)
                return@subscribe
            }
            val msg = if(it != null && !TextUtils.isEmpty(it.error_msg)) it.error_msg else "网络不稳定，兑换魔法棒失败"
            ToastManager.getInstance().showToast(msg)
        }, {
            ToastManager.getInstance().showToast("网络不稳定，请稍后再试")
        })
    }

    fun release() {
        publishSubscription?.unsubscribe()
        headLineSubscription?.unsubscribe()
        luckyPointSubscription?.unsubscribe()
        exchangeSubscription?.unsubscribe()
        // Cancels before clearing the view; later calls still send requests and toast, but their
        // view calls are skipped since view cannot be set again.
        view = null
    }

    /**
     * Each Param class names its endpoint via RequestInfo with InkeURLBuilder; ConfigParam carries
     * no fields of its own.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/headlines/enter", builder = InkeURLBuilder::class)
    class ConfigParam : ParamEntity()

    @UrlBuilder.RequestInfo(path = "App_HOST/api/headlines/publish", builder = InkeURLBuilder::class)
    class PublishParam : ParamEntity() {
        var count: Int = 0
        var type: Int = 0
        var content: String = ""
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/luck_point", builder = InkeURLBuilder::class)
    class LuckyPointParam : ParamEntity()

    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/exchange", builder = InkeURLBuilder::class)
    class ExchangeParam : ParamEntity()

    /**
     * GET for the headline config; map strips the ModelResponseHandler so subscribers get the
     * model, which loadHeadLines still null-checks.
     */
    private fun buildHeadLineRequest(): Observable<HeadLineResultModel> =
            HttpWorkerWrapper.get(ConfigParam(), ModelResponseHandler(HeadLineResultModel::class.java), null, 0)
                    .map { it.entity }

    /**
     * Unlike the other builders it returns the handler itself; publish unwraps the entity after
     * its own scheduling and delay.
     */
    private fun buildPublishRequest(type: Int, count: Int, content: String): Observable<ModelResponseHandler<PublishResultModel>> =
            HttpWorkerWrapper.post(PublishParam().apply {
                this.type = type
                this.count = count
                this.content = content
            }, ModelResponseHandler(PublishResultModel::class.java), null, 0)

    private fun buildLuckyPointRequest(): Observable<LuckyPointResultModel> =
            HttpWorkerWrapper.get(LuckyPointParam(), ModelResponseHandler(LuckyPointResultModel::class.java), null, 0)
                    .map { it.entity }

    private fun buildExchangeRequest(): Observable<ExchangeResultModel> =
            HttpWorkerWrapper.post(ExchangeParam(), ModelResponseHandler(ExchangeResultModel::class.java), null, 0)
                    .map { it.entity }
}
