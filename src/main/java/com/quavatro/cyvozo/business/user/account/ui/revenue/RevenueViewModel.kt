/*
 * Requests the hall revenue flag and publishes it through revenueLiveData: true when the field is
 * 1, false for any other value, and null after an error.
 */
package com.quavatro.cyvozo.business.user.account.ui.revenue

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import io.reactivex.functions.Consumer

class RevenueViewModel : ViewModel() {
    val revenueLiveData = MutableLiveData<Boolean>()

    fun loadRevenue() {
        ApiServiceCreator.create(RevenueApi::class.java)
                .fetchRevenue()
                .compose(ResultTransformer(true))
                .subscribe(Consumer<ApiDataResult<RevenueData>> {
                    // Setting value requires the main thread, so the transformed stream must
                    // deliver its results there.
                    revenueLiveData.value = it.data.isRevenue == 1
                }, Consumer<Throwable> {
                    ToastUtils.show(it.message)
                    // Null is posted so that observers can tell a failure apart from a false
                    // answer.
                    revenueLiveData.value = null
                })
    }
}
