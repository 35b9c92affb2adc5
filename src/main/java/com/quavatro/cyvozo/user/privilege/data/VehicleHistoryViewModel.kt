/*
 * Pages through vehicle history records from VehicleGarageApi, 20 per request, and exposes the
 * results as LiveData. refresh asks for the first page with an empty cursor and publishes it to
 * items, replacing the list. loadMore sends the saved cursor and publishes only the new page to
 * moreItems, so the observer has to append it. Both store the page token from the response in
 * cursor and update hasMore; before any refresh the cursor is empty, so loadMore fetches the first
 * page.
 */
package com.quavatro.cyvozo.user.privilege.data

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.user.privilege.bean.RecordDataWrapper
import com.quavatro.cyvozo.user.privilege.bean.VehicleRecordItem
import com.quavatro.cyvozo.user.privilege.vehicle.VehicleGarageApi
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description : 座驾的历史记录
 */
class VehicleHistoryViewModel : ViewModel() {
    companion object {
    }

    /**
     * Page token from the last response; an empty string asks the server for the first page.
     */
    private var cursor = ""

    // 刷新时加载到的数据
    private val items = MutableLiveData<List<VehicleRecordItem>>()

    // 加载更多时加载到的数据
    private val moreItems = MutableLiveData<List<VehicleRecordItem>>()

    // 是否正在刷新
    private val refreshing = MutableLiveData(false)

    // 是否正在加载更多
    private val loadingMore = MutableLiveData(false)

    // 是否还有更多可供加载
    private val hasMore = MutableLiveData(true)

    fun getItems() = items

    fun getMoreItems() = moreItems

    fun getLoadingMore() = loadingMore


    fun getHasMore() = hasMore

    /**
     * 下拉 刷新使用
     */
    fun refresh() {
        VehicleGarageApi.fetchRecordData("", 20)
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    refreshing.value = true
                }

                override fun onNext(t: Any) {
                    val data = t as RecordDataWrapper
                    handleRecords(data)
                }

                override fun onError(e: Throwable) {
                    AppLogger.e("VehicleHistoryViewModel, refresh err -> " + e.message)
                    refreshing.value = false
                    // On failure items gets an empty list, so observers clear the list instead of
                    // keeping stale rows.
                    items.value = ArrayList()
                }

                override fun onComplete() {

                }
            })
    }

    private fun handleRecords(t: RecordDataWrapper) {
        refreshing.value = false
        items.value = t.items
        cursor = t.page
        hasMore.value = t.hasMore
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        Log.e("ViewModelVehicle","-------->>>> load more")
        // Skips the request while a previous load-more is in flight; loadingMore starts false,
        // becomes true in onSubscribe and is reset on both success and error.
        if (false == loadingMore.value) {
            VehicleGarageApi.fetchRecordData(cursor, 20)
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        loadingMore.value = true
                    }

                    override fun onNext(t: Any) {
                        val data = t as RecordDataWrapper
                        handleRecords(data)
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.e("VehicleHistoryViewModel, refresh err -> " + e.message)
                        loadingMore.value = false
                    }

                    override fun onComplete() {

                    }

                    // Shadows the outer handleRecords, so a load-more result goes to moreItems and
                    // leaves items untouched.
                    private fun handleRecords(t: RecordDataWrapper) {
                        loadingMore.value = false
                        moreItems.value = t.items
                        hasMore.value = t.hasMore
                        cursor = t.page
                    }
                })
        }
    }
}
