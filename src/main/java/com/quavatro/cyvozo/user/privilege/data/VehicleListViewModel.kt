/*
 * Backs the vehicle store tab. loadGarage fetches owned items into items, with loading set true on
 * subscribe and false on any result. requestPreUse fetches an alert message for one vehicle and
 * publishes it together with its ids as PreUseData. useVehicle calls the buy endpoint, and on
 * success reloads the list and stamps ConsumeLiveData with the current time so other observers
 * learn of the change. The requesting flag limits pre-use lookups to one at a time.
 */
package com.quavatro.cyvozo.user.privilege.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiException
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.user.privilege.bean.PreUseVehicleAlertMessage
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarageItem
import com.quavatro.cyvozo.user.privilege.vehicle.VehicleGarageApi
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description : 座驾商店 Tab VM
 */
class VehicleListViewModel : ViewModel() {
    // 商店座驾列表
    private val items = MutableLiveData<List<VehicleGarageItem>>()

    // 是否正在进行网络请求
    private val loading = MutableLiveData<Boolean>()

    // 是否正在网络请求预使用弹框的消息
    private val requesting = MutableLiveData(false)

    // 弹出预使用 弹框的消息
    private val preUseData = MutableLiveData<PreUseData>()

    fun getItems() = items

    fun getLoading() = loading

    fun getPreUseData() = preUseData

    /**
     * 加载商店列表数据
     */
    fun loadGarage() {
        VehicleGarageApi.fetchOwnedItems()
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    loading.value = true
                }

                override fun onNext(t: Any) {
                    val data = t as List<VehicleGarageItem>
                    handleGarageList(data)
                }

                override fun onError(e: Throwable) {
                    loading.value = false
                    // On error the list becomes empty, so the UI leaves its loading state with
                    // nothing shown.
                    items.value = emptyList()
                }

                override fun onComplete() {

                }
            })
    }

    private fun handleGarageList(t: List<VehicleGarageItem>) {
        loading.value = false
        items.value = t
    }

    /**
     * 请求预使用的弹框消息
     */
    fun requestPreUse(resId: Int, childId: Int) {
        // requesting is set in onSubscribe and cleared on success or error, so a second call while
        // a lookup runs is dropped and only logged.
        if (true == requesting.value) {
            AppLogger.e("------- 正在请求提示信息，忽律本次请求 ---------")
            return
        }

        VehicleGarageApi.fetchVehicleDetail(resId, childId)
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    requesting.value = true
                }

                override fun onNext(t: Any) {
                    handleDetail(t as PreUseVehicleAlertMessage)
                }

                override fun onError(e: Throwable) {
                    requesting.value = false
                    // An ApiException carries a server message that is shown as is; any other
                    // failure gets a fixed network-error toast.
                    if (e is ApiException) {
                        ToastUtils.show(e.message)
                    } else {
                        ToastUtils.show("网络异常，稍后再试")
                    }
                }

                override fun onComplete() {

                }

                private fun handleDetail(t: PreUseVehicleAlertMessage) {
                    requesting.value = false
                    // resId and childId are captured from the call, so the observer knows which
                    // vehicle the message belongs to.
                    preUseData.value = PreUseData(resId, childId, t.message)
                }
            })
    }

    /**
     * 使用座驾
     */
    fun useVehicle(resId: Int, childId: Int) {
        VehicleGarageApi.buyVehicle(resId, childId)
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    handleResult(t as ApiBaseResult)
                }

                override fun onError(e: Throwable) {
                    if (e is ApiException) {
                        ToastUtils.show(e.message)
                    } else {
                        ToastUtils.show("使用座驾失败，稍后再试")
                    }
                }

                override fun onComplete() {

                }

                private fun handleResult(t: ApiBaseResult) {
                    // On success the store list is reloaded and ConsumeLiveData receives
                    // System.currentTimeMillis(), so each use emits a fresh value; on failure the
                    // server message is toasted.
                    if (t.success()) {
                        loadGarage()
                        ConsumeLiveData.getInstance().value = System.currentTimeMillis()
                    } else {
                        ToastUtils.show(t.message)
                    }
                }
            })
    }
}
