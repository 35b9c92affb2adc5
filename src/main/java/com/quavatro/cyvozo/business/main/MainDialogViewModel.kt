/*
 * Fetches data for the main screen's dialogs: the first home banner and the current user's adult
 * verification status, each exposed through its own MutableLiveData. Both loads set value
 * directly, so their callbacks must run on the main thread. Banner failures publish null, while
 * verification failures are only logged.
 */
package com.quavatro.cyvozo.business.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.main.home.model.HomeContentNetManager
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.user.safety.AdultVerify
import com.quavatro.cyvozo.user.safety.model.AdultVerifyModel
import rx.functions.Action1

class MainDialogViewModel : ViewModel() {
    val bannerLiveData = MutableLiveData<BannerItemModel>()
    val adultVerifyLiveData = MutableLiveData<AdultVerify>()

    fun loadBanner() {
        HomeContentNetManager.getHomeBanners(6).subscribe({
            // Publishes only the first banner, and a null banner_list publishes null.
            bannerLiveData.value = it.resultEntity.banner_list?.get(0)
        }, {
            AppLogger.error("requestAdData error -> ${it.message}")
            // Publishing null on error lets observers handle a failed request the same way as
            // having no banner.
            bannerLiveData.value = null
        })
    }

    fun checkAdultVerify() {
        AdultVerifyModel.fetchVerify(UserManager.ins().getUserId()).subscribe({
            // Publishes only when the request succeeded and returned an entity. Otherwise
            // adultVerifyLiveData keeps its previous value.
            if (it.isSuccess) {
                if (it.resultEntity != null) {
                    adultVerifyLiveData.value = it.resultEntity
                }
            }
        }, VerifyErrorHandler)
    }

    private object VerifyErrorHandler : Action1<Throwable> {

        private fun logVerifyError(it: Throwable) {
            AppLogger.error("requestVerify error -> ${it.message}")
        }

        override fun call(t: Throwable) {
            logVerifyError(t)
        }
    }
}
