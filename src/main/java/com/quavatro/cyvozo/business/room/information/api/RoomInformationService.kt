package com.quavatro.cyvozo.business.room.information.api

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.room.information.entity.RoomInformationModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 房间信息相关API
 */
@ApiUrl(url = "App")
interface RoomInformationService {
    /**
     * 获取房间信息
     */
    @GET("/api/live/room/information")
    fun getRoomInformation(@Query("live_id") liveId: String): Observable<ApiDataResult<RoomInformationModel>>
}
