package com.quavatro.cyvozo.business.commercial.gain.ui.certification

import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDataDetailModel
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse

interface CertificationCallback {

    fun onDetailLoaded(detailData: CertificationDataDetailModel)

    /**
     * Gets the whole ModelHttpResponse, not just the model, so the implementer must read the outcome
     * from it.
     */
    fun onSaveResult(httpResponse: ModelHttpResponse<BaseModel>)
}
