/*
 * Declares the GET request for the VIP room list; the id query parameter defaults to the signed-in
 * user's id.
 */
package com.quavatro.cyvozo.business.user.room.data

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.mechanism.user.UserManager
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

@ApiUrl(url = "App")
interface VipRoomService {
    @GET("/api/room_vip/room_list")
    fun getMineVipRooms(@Query("id") id: Int = UserManager.ins().id): Observable<ApiDataResult<MineVipRoomData>>
}
