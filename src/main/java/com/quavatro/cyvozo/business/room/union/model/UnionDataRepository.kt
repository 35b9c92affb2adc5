/*
 * Fetches union play lists, room lists and counts through RxHttp and reduces each response to its
 * inner data. Each fetch builds the matching param object, issues the request, then maps the reply
 * through a private Func1. The resulting observables emit null instead of an error when the server
 * reports no success or sends no data, so callers must handle a null item.
 */
package com.quavatro.cyvozo.business.room.union.model

import com.quavatro.cyvozo.business.room.union.model.entity.UnionCountData
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData
import com.quavatro.cyvozo.business.room.union.model.entity.UnionRoomListData
import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.network.http.response.HttpResponse
import rx.functions.Func1

object UnionDataRepository {

    /**
     * 获取游玩列表
     */
    fun fetchPlayList(guildId: Int, offset: String, size: Int, currentLiveId: String): rx.Observable<UnionPlayListData.UnionPlayListInfo?> {
        val param = UnionPlayListParam(guildId, offset, size, currentLiveId)
        // The HttpResponse instance tells RxHttp which class to parse the result into;
        // PlayListMapper then strips that wrapper off.
        return RxHttp.request(param, HttpResponse<UnionPlayListData>(UnionPlayListData::class.java), null, 0.toByte())
            .map(PlayListMapper)
    }

    /**
     * 获取房间列表
     */
    fun fetchRoomList(guildId: Int, currentLiveId: String): rx.Observable<UnionRoomListData.UnionRoomListInfo?> {
        val param = UnionRoomListParam(guildId, currentLiveId)
        return RxHttp.request(param, HttpResponse<UnionRoomListData>(UnionRoomListData::class.java), null, 0.toByte())
            .map(RoomListMapper)
    }

    /**
     * Count request for a single guild; unlike the list fetches, it sends no paging or current
     * live id.
     */
    fun fetchCount(guildId: Int): rx.Observable<UnionCountData.DataInfo?> {
        val param = UnionCountParam(guildId)
        return RxHttp.request(param, HttpResponse<UnionCountData>(UnionCountData::class.java), null, 0.toByte())
            .map(CountMapper)
    }

    /**
     * Returns result.data only when the response, isSuccess, result and data all pass; any failed
     * check gives null, so an unsuccessful reply still reaches onNext instead of onError.
     */
    private object PlayListMapper : Func1<HttpResponse<UnionPlayListData>, UnionPlayListData.UnionPlayListInfo?> {
        override fun call(response: HttpResponse<UnionPlayListData>?): UnionPlayListData.UnionPlayListInfo? {
            return if (response != null && response.isSuccess && response.result != null && response.result.data != null) response.result.data else null
        }
    }

    /**
     * Same null-on-failure rule as PlayListMapper, applied to the room list reply.
     */
    private object RoomListMapper : Func1<HttpResponse<UnionRoomListData>, UnionRoomListData.UnionRoomListInfo?> {
        override fun call(response: HttpResponse<UnionRoomListData>?): UnionRoomListData.UnionRoomListInfo? {
            return if (response != null && response.isSuccess && response.result != null && response.result.data != null) response.result.data else null
        }
    }

    /**
     * Same null-on-failure rule as PlayListMapper, applied to the guild count reply.
     */
    private object CountMapper : Func1<HttpResponse<UnionCountData>, UnionCountData.DataInfo?> {
        override fun call(response: HttpResponse<UnionCountData>?): UnionCountData.DataInfo? {
            return if (response != null && response.isSuccess && response.result != null && response.result.data != null) response.result.data else null
        }
    }
}
