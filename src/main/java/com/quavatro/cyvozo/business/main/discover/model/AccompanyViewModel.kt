/*
 * Loads accompany tags from the repository into a LiveData. It posts an empty list when the data
 * is null or the request fails, so either outcome leaves observers with a list.
 */
package com.quavatro.cyvozo.business.main.discover.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.main.discover.repo.AccompanyRepository
import com.quavatro.cyvozo.business.main.discover.repo.entity.AccompanyTagInfo
import com.quavatro.cyvozo.logger.AppLogger

class AccompanyViewModel : ViewModel() {

    val labels = MutableLiveData<ArrayList<AccompanyTagInfo>>()

    fun loadLabels() {
        AccompanyRepository.reqAccompanyTags()
            .subscribe({
                // This covers both a null response and a response whose data field is null.
                if (it?.data == null) {
                    labels.value = arrayListOf()
                } else {
                    labels.value = it.data
                }
            }, {
                labels.value = arrayListOf()
                AppLogger.e("home reqAccompanyLabel error ")
                it.printStackTrace()
            })
    }
}
