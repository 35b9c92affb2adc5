/*
 * Fetches the room's switch state. It builds a param that carries the room id, sends it through
 * RxHttp and maps the wrapped response down to its parsed model.
 */
package com.quavatro.cyvozo.business.audio.slideview

import com.quavatro.cyvozo.business.audio.slideview.model.entity.RoomFlowDispatchSwitchModel
import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.Observable
import rx.functions.Func1

object RoomFlowDispatchSwitchApi {
    fun fetchSwitchState(liveId: String?): Observable<RoomFlowDispatchSwitchModel?> {
        val param = RoomFlowDispatchSwitchParam().also {
            it.liveid = liveId
        }
        // The response wrapper is given the model class so that it can parse the body into a
        // RoomFlowDispatchSwitchModel.
        val observable = RxHttp.requestWrapped<RoomFlowDispatchSwitchModel>(param, ModelHttpResponse(RoomFlowDispatchSwitchModel::class.java), null, 3.toByte())

        return observable.map(ModelExtractor)
    }

    /**
     * A null response maps to a null model instead of an error, which is why the returned
     * observable's item type is nullable.
     */
    private object ModelExtractor : Func1<ModelHttpResponse<RoomFlowDispatchSwitchModel>, RoomFlowDispatchSwitchModel?> {
        override fun call(response: ModelHttpResponse<RoomFlowDispatchSwitchModel>?): RoomFlowDispatchSwitchModel? {
            return response?.getModel()
        }
    }
}
