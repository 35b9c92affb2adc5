/*
 * Wraps the two certification endpoints as Rx Observables: one saves two card image URLs and the
 * other fetches the stored detail. Each method builds a request param object, whose annotation
 * supplies the URL, and hands it to RxHttp with caching turned off.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.api

import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDetailModel
import com.quavatro.cyvozo.business.commercial.gain.model.req.CertificationDetailParam
import com.quavatro.cyvozo.business.commercial.gain.model.req.CertificationSaveParam
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.Observable

/**
 * 实名认证
 * */
object CertificationApi {
    /**
     * Sends both image URLs with card type and source fixed at 1, and passes imgFrom through
     * unchanged.
     */
    @JvmStatic
    fun requestSaveCertification(cardImgUrlFacade: String, cardImgUrlObverse: String, imgFrom: Int): Observable<ModelHttpResponse<BaseModel>> {
        val paramSave = CertificationSaveParam()
        paramSave.card_img_url_f = cardImgUrlFacade
        paramSave.card_img_url_b = cardImgUrlObverse
        // Both of these equal the field defaults in CertificationSaveParam, so the request carries
        // 1 either way.
        paramSave.card_type = 1
        paramSave.card_source = 1
        paramSave.img_from = imgFrom

        // 0 : 不使用缓存
        return RxHttp.requestPost<ModelHttpResponse<BaseModel>>(paramSave, ModelHttpResponse<BaseModel>(BaseModel::class.java), null, 0)
    }

    /**
     * Takes no caller input. Unlike the save call, it goes through requestWrapped, typed only by
     * the detail model.
     */
    @JvmStatic
    fun requestCertificationDetail(): Observable<ModelHttpResponse<CertificationDetailModel>> {
        val paramDetail = CertificationDetailParam()

        // 0 : 不使用缓存
        return RxHttp.requestWrapped<CertificationDetailModel>(paramDetail, ModelHttpResponse<CertificationDetailModel>(CertificationDetailModel::class.java), null, 0)
    }
}
