package com.quavatro.cyvozo.business.imchat.api

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.imchat.model.FriendshipLevelTypeModel

import io.reactivex.Observable

import retrofit2.http.GET

/**
 * 好友等级接口
 *
 */
@ApiUrl(url = "App")
interface FriendshipLevelApi {

    //获取好友等级说明
    @GET("/api/v2/message/friendship_desc")
    fun getFriendshipDescription(): Observable<ApiDataResult<FriendshipLevelTypeModel>>
}
