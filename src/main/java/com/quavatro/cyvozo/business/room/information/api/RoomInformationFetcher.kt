/*
 * Requests room information for a live id through the service HttpGo creates from
 * RoomInformationService, applies ResultTransformer, then maps each wrapped ApiDataResult to its
 * data, so callers receive plain RoomInformationModel values.
 */
package com.quavatro.cyvozo.business.room.information.api

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.HttpGo
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.room.information.entity.RoomInformationModel
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 房间信息获取类
 */
@Suppress("unused")
object RoomInformationFetcher {
    /**
     * 获取房间信息
     */
    fun fetchRoomInformation(liveId: String): Observable<RoomInformationModel> {
        return HttpGo.createService(RoomInformationService::class.java)
                .getRoomInformation(liveId)
                .compose(ResultTransformer(true))
                .map(ResultDataMapper)
    }

    /**
     * Stateless mapper kept as a single object, so every call shares one instance.
     */
    private object ResultDataMapper : Function<ApiDataResult<RoomInformationModel>, RoomInformationModel> {
        override fun apply(it: ApiDataResult<RoomInformationModel>): RoomInformationModel {
            return it.data
        }
    }
}
