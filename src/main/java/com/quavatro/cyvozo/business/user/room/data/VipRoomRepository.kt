/*
 * Fetches a user's VIP room list as an RxJava stream. ApiServiceCreator builds a VipRoomService,
 * its response passes through ResultTransformer, and VipRoomListMapper unwraps the data to a plain
 * list.
 */
package com.quavatro.cyvozo.business.user.room.data

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.mechanism.user.UserManager
import io.reactivex.Observable
import io.reactivex.functions.Function

object VipRoomRepository {
    /**
     * The VIP rooms of [uid]; without an argument those of the signed-in user.
     */
    @JvmOverloads
    fun fetchMineVipRooms(uid: Int = UserManager.ins().id): Observable<List<LiveItem>> {
        return ApiServiceCreator
            .create(VipRoomService::class.java)
            .getMineVipRooms(uid)
            .compose(ResultTransformer(true))
            .map(VipRoomListMapper.instance)
    }

    private class VipRoomListMapper : Function<ApiDataResult<MineVipRoomData>, List<LiveItem>> {

        companion object {
            /**
             * The mapper holds no state, so one shared instance serves every fetch.
             */
            val instance = VipRoomListMapper()
        }

        override fun apply(result: ApiDataResult<MineVipRoomData>): List<LiveItem> = toLiveList(result)

        fun toLiveList(result: ApiDataResult<MineVipRoomData>): List<LiveItem> {
            // A missing lives array becomes an empty list, so subscribers receive a list rather
            // than null.
            return result.data.liveList ?: emptyList()
        }
    }
}
