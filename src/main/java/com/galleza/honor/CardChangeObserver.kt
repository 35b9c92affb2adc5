/*
 * Reacts to the result of a card update: on success it asks the view model to reload the shown
 * cards, and otherwise it shows a failure toast.
 */
package com.galleza.honor

import androidx.lifecycle.Observer
import com.galleza.honor.viewmodel.UpdateCardLiveData
import com.quavatro.cyvozo.base.ui.toast.ToastUtils

internal class CardChangeObserver(private val cardView: HonorCardView) : Observer<UpdateCardLiveData?> {
    override fun onChanged(result: UpdateCardLiveData?) {
        handleChangeResult(result)
    }

    fun handleChangeResult(result: UpdateCardLiveData?) {
        // The value itself is assumed non-null, so a null value throws here.
        if (result!!.success) {
            cardView.viewModel.loadShowCardData()
        } else {
            ToastUtils.show("更换荣誉卡失败")
        }
    }
}
