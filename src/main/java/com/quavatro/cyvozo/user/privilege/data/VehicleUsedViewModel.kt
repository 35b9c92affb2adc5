/*
 * Loads the user's garage from VehicleGarageApi and puts a locally built default entry at the
 * front of the list, and saves the chosen vehicle through equipVehicle. loadGarage sets loading
 * true on subscribe and false on any result, and it still publishes a one-item list holding a
 * selected default entry when the request fails. save reports the outcome through saved and a
 * toast, without touching items.
 */
package com.quavatro.cyvozo.user.privilege.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiException
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.user.privilege.bean.Vehicle
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarageItem
import com.quavatro.cyvozo.user.privilege.bean.VehicleResource
import com.quavatro.cyvozo.user.privilege.vehicle.VehicleGarageApi
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description : 座驾的空间 的ViewModel，主要是获取当前用户
 *  所拥有的车辆列表，并可能随时变更选中的车辆
 */
class VehicleUsedViewModel : ViewModel() {
    // 车库列表
    private val items = MutableLiveData<List<VehicleGarageItem>>()

    // 是否正在加载
    private val loading = MutableLiveData<Boolean>()

    // 保存是否成功
    private val saved = MutableLiveData<Boolean>()

    fun getItems() = items

    fun getLoading() = loading

    fun getSaved() = saved

    fun loadGarage() {
        VehicleGarageApi.fetchGarageItems()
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
                    // 接口失败保证有一个默认选项
                    items.value = listOf(createDefaultItem(true))
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * 保存用户所使用的座驾
     */
    fun save(resId: Int, childId: Int) {
        VehicleGarageApi.equipVehicle(resId, childId)
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    handleSaveResult(t as ApiBaseResult)
                }

                override fun onError(e: Throwable) {
                    if (e is ApiException) {
                        ToastUtils.show(e.message)
                    } else {
                        ToastUtils.show("保存失败，稍后再试")
                    }
                }

                override fun onComplete() {

                }

                private fun handleSaveResult(t: ApiBaseResult) {
                    ToastUtils.show(t.message)
                    // The server message is toasted whether or not the save succeeded; saved
                    // carries only the boolean result.
                    saved.value = t.success()
                }
            })
    }

    private fun handleGarageList(t: List<VehicleGarageItem>) {
        loading.value = false
        // For example, three fetched vehicles with none selected give a four-item list whose
        // first, default entry is selected; if any fetched vehicle is selected, the default goes
        // in unselected.
        val selected = t.any { it.vehicle.isSelected }

        // 没有选中的座驾时默认项为选中
        val item = createDefaultItem(!selected)
        val list = ArrayList<VehicleGarageItem>()
        list.add(item)
        list.addAll(t)
        items.value = list
    }

    // 创建一个默认车辆
    private fun createDefaultItem(isSelected: Boolean): VehicleGarageItem {
        // Built locally rather than fetched; the selection flag is the only argument that changes
        // between calls.
        val vehicle =
            Vehicle(-1, 0, 0, null, "默认", VehicleResource(-1), "永久有效", isSelected)
        return VehicleGarageItem(vehicle, 0)
    }
}
