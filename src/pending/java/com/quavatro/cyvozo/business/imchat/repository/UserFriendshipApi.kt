package com.quavatro.cyvozo.business.imchat.repository

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.imchat.model.UserFriendshipDetailModel

import io.reactivex.q

import retrofit2.b.f
import retrofit2.b.t

/**
 * 好友关系接口
 *
 */
@ApiUrl("App")
interface UserFriendshipApi {

    /**
     * userId is bound to the parameter named "id", not to its Kotlin name.
     */
    @f(a = "/api/user/relation/friendship")
    fun getFriendship(@t(a = "id") userId:Int): q<ApiDataResult<UserFriendshipDetailModel>>
}
