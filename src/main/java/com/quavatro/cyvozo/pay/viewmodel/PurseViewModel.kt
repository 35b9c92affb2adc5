/*
 * Holds the recharge screen's data and runs the WeChat and Alipay payment flows. Gear and channel
 * lists flow from PurseRepository Rx streams into LiveData, while wallet data and the
 * first-recharge flag live in the WalletManager singleton and are only read or pushed from here.
 * Each payment checks that the payment app is installed, creates an order through the repository
 * and turns it into a request for PayStarter. On success it refreshes the wallet, clears the
 * first-recharge flag, reports the status and the purchase, and stamps paidTimeLiveData; failures
 * and cancels only toast and track.
 */
package com.quavatro.cyvozo.pay.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.android.wallet.WalletManager
import com.galleza.android.wallet.entity.FirstRechargeResult
import com.galleza.android.wallet.entity.PurseData
import com.galleza.common.gmpay.PayStarter
import com.galleza.common.gmpay.callback.PayCallback
import com.galleza.common.gmpay.alipay.AlipayOrder
import com.galleza.common.gmpay.alipay.AlipayPayment
import com.galleza.common.gmpay.wechat.pay.WechatPayHandler
import com.galleza.common.gmpay.wechat.pay.WechatPayRequest
import com.quavatro.cyvozo.analytics.Analytics
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.commercial.pay.crypto.AesDecryptor
import com.quavatro.cyvozo.common.util.AppInstallChecker
import com.quavatro.cyvozo.pay.entity.H5ChannelItem
import com.quavatro.cyvozo.pay.entity.PayGear
import com.quavatro.cyvozo.pay.entity.PaymentAlipay
import com.quavatro.cyvozo.pay.entity.PaymentWechat
import com.quavatro.cyvozo.pay.repo.PurseRepository
import com.quavatro.cyvozo.pay.tracking.PayTracker

class PurseViewModel : ViewModel() {

    val gearsLiveData: MutableLiveData<List<PayGear>> = MutableLiveData()

    /**
     * Set to the current epoch milliseconds after each successful payment on either channel.
     */
    val paidTimeLiveData: MutableLiveData<Long> = MutableLiveData()

    val channelsLiveData: MutableLiveData<List<H5ChannelItem?>> = MutableLiveData()

    /**
     * Returns WalletManager's shared LiveData itself, so every caller observes the same wallet
     * updates.
     */
    fun getPurseData(): MutableLiveData<PurseData> {
        return WalletManager.getInstance().purseLiveData
    }

    fun refreshPurse() {
        WalletManager.getInstance().refresh()
    }

    fun loadChannels() {
        // LiveData.setValue throws off the main thread, so the repository streams must deliver on
        // the main thread.
        PurseRepository.getH5Channels().subscribe({
            channelsLiveData.setValue(it)
        }, LogErrorHandler)
    }

    /***
     * 加载充值档位信息
     */
    fun loadGears() {
        PurseRepository.getPayGears().subscribe({
            gearsLiveData.setValue(it)
        }, GearLoadErrorHandler)
    }

    fun payWithWechat(activity: Activity, gearId: Int, payMoney: Int) {
        // When WeChat is missing, no order is created or tracked and the user only gets a toast.
        if (!AppInstallChecker.isAppInstalled("com.tencent.mm")) {
            ToastUtils.show("您还未安装微信客户端")
            return
        }
        PurseRepository.createWechatOrder(gearId).subscribe({
            val handler = WechatPayHandler.getInstance()
            val request = buildWechatInfo(it)
            PayTracker.trackPayThird("weixin")

            // Inside these callbacks, it is still the created order, so notifyPayStatus and
            // reportPurchase use that order's order field.
            PayStarter.start(handler, activity, request, object : PayCallback {
                override fun onSuccess() {
                    refreshPurse()
                    clearFirstRechargeFlag()
                    PurseRepository.notifyPayStatus(it.order, "0", "")
                    PayTracker.reportGearSelected(gearId.toString(), "weixin")
                    paidTimeLiveData.value = System.currentTimeMillis()
                    // 统计购买成功
                    Analytics.reportPurchase(payMoney, it.order, null, null)
                }

                override fun onFailure(errorCode: Int, message: String?) {
                    ToastUtils.show("支付失败($errorCode): $message")
                    PayTracker.reportPayFailure(gearId.toString(), "weixin", errorCode.toString(), message ?: "未知错误")
                }

                override fun onCancel() {
                    ToastUtils.show("取消支付")
                    PayTracker.reportPayCancel(gearId.toString(), "weixin")
                }
            })
        }, WechatOrderErrorHandler)
    }

    fun payWithAlipay(activity: Activity, gearId: Int, payMoney: Int) {
        // Alipay presence is checked by a package name plus a URI scheme, both passed to
        // AppInstallChecker.
        if (!AppInstallChecker.isAppInstalled("com.eg.android.AlipayGphone", "alipays://platformapi/startApp")) {
            ToastUtils.show("您还未安装支付宝客户端")
            return
        }
        PurseRepository.createAlipayOrder(gearId).subscribe({
            val handler = AlipayPayment()
            val request = buildAlipayInfo(it)
            request.orderString = AesDecryptor.decrypt(it.sign_date)
            PayTracker.trackPayThird("alipay")
            PayStarter.start(handler, activity, request, object : PayCallback {
                override fun onSuccess() {
                    refreshPurse()
                    clearFirstRechargeFlag()
                    PurseRepository.notifyPayStatus(it.order, "9000", "")
                    PayTracker.reportGearSelected(gearId.toString(), "alipay")
                    paidTimeLiveData.value = System.currentTimeMillis()
                    // 统计购买成功
                    Analytics.reportPurchase(payMoney, it.order, null, null)
                }

                override fun onFailure(errorCode: Int, message: String?) {
                    ToastUtils.show("支付失败($errorCode): $message")
                    PayTracker.reportPayFailure(gearId.toString(), "alipay", errorCode.toString(), message ?: "未知错误")
                }

                override fun onCancel() {
                    ToastUtils.show("取消支付")
                    PayTracker.reportPayCancel(gearId.toString(), "alipay")
                }
            })
        }, AlipayOrderErrorHandler)
    }

    /**
     * Copies the server's signing fields onto the request; the timestamp becomes its decimal
     * string, while appId and packageValue are fixed strings.
     */
    private fun buildWechatInfo(wechat: PaymentWechat): WechatPayRequest {
        val request = WechatPayRequest()
        request.timeStamp = wechat.timestamp.toString()
        request.sign = wechat.sign
        request.prepayId = wechat.prepayid
        request.partnerId = wechat.partnerid
        request.appId = "YOUR_WECHAT_APP_ID"
        request.nonceStr = wechat.noncestr
        request.packageValue = "Sign=WXPay"
        return request
    }

    /**
     * The order string arrives encrypted in sign_date and is decrypted with AesDecryptor before
     * the payment SDK receives it.
     */
    private fun buildAlipayInfo(alipay: PaymentAlipay): AlipayOrder {
        val order = AlipayOrder()
        order.orderString = AesDecryptor.decrypt(alipay.sign_date)
        return order
    }

    /**
     * Pushes freshUser false with no list into the shared first-recharge LiveData, which makes
     * RechargeDialog hide its promotion area.
     */
    private fun clearFirstRechargeFlag() {
        WalletManager.getInstance().firstRechargeLiveData.setValue(FirstRechargeResult(false, null))
    }
}
