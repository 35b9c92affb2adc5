package com.quavatro.cyvozo.business.imchat.api

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.imchat.model.FriendshipLevelTypeModel

import io.reactivex.q

import retrofit2.b.f

/**
 * 好友等级接口
 *
 */
@ApiUrl("App")
interface FriendshipLevelApi {

    //获取好友等级说明
    @f(a = "/api/v2/message/friendship_desc")
    fun getFriendshipDescription(): q<ApiDataResult<FriendshipLevelTypeModel>>
}
