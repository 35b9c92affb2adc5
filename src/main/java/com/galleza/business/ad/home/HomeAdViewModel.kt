/*
 * Keeps one banner model in a private MutableLiveData that lives as long as this ViewModel.
 */
package com.galleza.business.ad.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel

class HomeAdViewModel : ViewModel() {
    private val bannerLiveData = MutableLiveData<BannerItemModel>()
}
