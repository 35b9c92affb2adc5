/*
 * Wraps the room HTTP calls in Rx Observables. Each call fills a ParamEntity subclass and passes
 * it to RxHttp.request with a ModelResponseHandler for the expected model. The RequestInfo
 * annotation on each parameter class sets the path, turns retry on and picks InkeDefineUrlBuilder
 * to build the URL.
 */
package com.quavatro.cyvozo.business.room

import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.RoomGameConfigModel
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler
import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity
import rx.Observable

object GameRoomNetManage {

    /**
     * 游戏房间设置接口请求
     */
    fun fetchGameRoomConfig(): Observable<ModelResponseHandler<RoomGameConfigModel>> {
        // Callers get the handler itself, not the model, so they must unwrap RoomGameConfigModel
        // from it themselves.
        return RxHttp.request(GameRoomSettingParam(), ModelResponseHandler(RoomGameConfigModel::class.java), null, 0)
    }

    fun inviteFriends(liveId: String, userId: Int): Observable<BaseModel> {
        val param = InviteFriendsParam()
        param.liveid = liveId
        param.to_uid = userId
        // The map step strips the handler away, so subscribers see only the parsed BaseModel.
        return RxHttp.request(param, ModelResponseHandler(BaseModel::class.java), null, 0).map { it.model }
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/live/game_room_setting", reTry = true, builder = InkeDefineUrlBuilder::class)
    class GameRoomSettingParam : ParamEntity() {

    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/room/invite_user", reTry = true, builder = InkeDefineUrlBuilder::class)
    class InviteFriendsParam : ParamEntity() {
        /**
         * Zero and the empty string are only defaults; inviteFriends always sets both fields
         * before it sends the request.
         */
        var to_uid = 0
        var liveid: String = ""
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/live/user_publish", reTry = true, builder = InkeDefineUrlBuilder::class)
    class LiveInfoOwnerParam : ParamEntity() {

    }
}
