/*
 * Wraps two repository calls: loading square info for an ids string, and a per-id invite request.
 * Results land in LiveData. On failure the info is set to null or the status to false, and the
 * throwable's message is shown as a toast.
 */
package com.quavatro.cyvozo.business.main.discover.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.main.discover.repo.AccompanyRepository
import com.quavatro.cyvozo.business.main.discover.repo.entity.SquareInfo
import io.reactivex.functions.Consumer

class SquareViewModel : ViewModel() {

    val squareInfo = MutableLiveData<SquareInfo?>()
    val status = MutableLiveData<Pair<Int, Boolean>>()

    fun loadSquareInfo(ids: String) {
        AccompanyRepository.reqSquare(ids).subscribe(
            Consumer {
                // A non-success response publishes null just as an error does, but without a
                // toast.
                val data = if (it.success()) it.data else null
                squareInfo.value = data
            },
            Consumer {
                squareInfo.value = null
                ToastUtils.show(it.message)
            }
        )
    }

    fun loadStatus(id: Int) {
        AccompanyRepository
            .reqSquareInvite(id).subscribe(
                Consumer {
                    // The id is paired with the outcome so one observer can tell which item a
                    // result belongs to when several requests overlap.
                    status.value = id to it.success()
                },
                Consumer {
                    status.value = id to false
                    ToastUtils.show(it.message)
                }
            )
    }
}
