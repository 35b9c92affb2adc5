package com.quavatro.cyvozo.business.main.discover.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.main.discover.repo.AccompanyRepository
import com.quavatro.cyvozo.business.main.discover.repo.entity.SquareInfo
import io.reactivex.c.g

class SquareViewModel : ViewModel() {

    val squareInfo = MutableLiveData<SquareInfo?>()
    /**
     * Pairs the invite id with whether the request succeeded, so observers can tell which item a
     * result belongs to.
     */
    val status = MutableLiveData<Pair<Int, Boolean>>()

    fun loadSquareInfo(ids: String) {
        AccompanyRepository.reqSquare(ids).a(
            g {
                // An unsuccessful response clears squareInfo just like an error does, but only an
                // error shows a toast.
                val data = if (it.success()) it.data else null
                squareInfo.value = data
            },
            g {
                squareInfo.value = null
                ToastUtils.show(it.message)
            }
        )
    }

    fun loadStatus(id: Int) {
        AccompanyRepository
            .reqSquareInvite(id).a(
                g {
                    status.value = id to it.success()
                },
                g {
                    status.value = id to false
                    ToastUtils.show(it.message)
                }
            )
    }
}
