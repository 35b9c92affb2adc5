/*
 * Fetches home banners of a given type through the network manager and publishes the banner list.
 * It falls back to an empty list when the response has no result entity or the request fails.
 */
package com.quavatro.cyvozo.business.main.discover.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.main.home.model.HomeContentNetManager
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel
import com.quavatro.cyvozo.business.main.home.model.entity.BannerResponseModel
import com.quavatro.cyvozo.logger.AppLogger
import rx.functions.Action1

class BannerViewModel: ViewModel() {

    val banners = MutableLiveData<ArrayList<BannerItemModel>>()

    /**
     * The type goes straight to getHomeBanners; each completed call replaces the previous value.
     */
    fun loadBanners(type: Int) {
        HomeContentNetManager.getHomeBanners(type)
            .subscribe(Action1 {
                if (it?.resultEntity == null) {
                    banners.value = arrayListOf()
                } else {
                    val bannerModel = it.resultEntity as BannerResponseModel
                    banners.value = bannerModel.banner_list
                }
            }, Action1 {
                banners.value = arrayListOf()
                AppLogger.e("home requestTopBanner error ")
                it.printStackTrace()
            })
    }

}
