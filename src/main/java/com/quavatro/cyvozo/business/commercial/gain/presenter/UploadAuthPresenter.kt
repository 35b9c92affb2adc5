package com.quavatro.cyvozo.business.commercial.gain.presenter

import com.quavatro.cyvozo.business.commercial.gain.model.api.CertificationApi
import com.quavatro.cyvozo.business.commercial.gain.ui.certification.CertificationCallback
import com.quavatro.cyvozo.logger.AppLogger
import rx.android.schedulers.AndroidSchedulers

/**
 * Loads the user's certification and submits the two ID card pictures; answers reach the screen
 * on the main thread through [CertificationCallback].
 */
class UploadAuthPresenter(private val callback: CertificationCallback) {

    /**
     * A failed request or a reply without "data" leaves the screen as it is.
     */
    fun loadDetail() {
        CertificationApi.requestCertificationDetail()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val detail = response?.data?.data
                if (response != null && response.isSuccess && detail != null) {
                    callback.onDetailLoaded(detail)
                }
            }, { e ->
                AppLogger.error("UploadAuthPresenter: detail not loaded: " + e.message)
            })
    }

    /**
     * Every reply goes to the screen, which reads success from it; a request that fails on the
     * way is logged only.
     */
    fun commit(cardImgUrlFacade: String, cardImgUrlObverse: String, imgFrom: Int) {
        CertificationApi.requestSaveCertification(cardImgUrlFacade, cardImgUrlObverse, imgFrom)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) {
                    callback.onSaveResult(response)
                }
            }, { e ->
                AppLogger.error("UploadAuthPresenter: certification not saved: " + e.message)
            })
    }
}
