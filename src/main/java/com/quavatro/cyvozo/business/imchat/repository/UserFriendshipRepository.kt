/*
 * Wraps UserFriendshipApi so callers get a user's friendship detail as an Observable without
 * building the service themselves.
 */
package com.quavatro.cyvozo.business.imchat.repository

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.imchat.model.UserFriendshipDetailModel
import io.reactivex.Observable

object UserFriendshipRepository {

    //获取用户好友关系网络接口
    fun getFriendshipDetail(uid: Int): Observable<ApiDataResult<UserFriendshipDetailModel>> {
        // The uid is passed unchanged as the "id" query parameter, and ResultTransformer is
        // applied with no arguments.
        return ApiServiceCreator.create(UserFriendshipApi::class.java)
            .getFriendship(uid)
            .compose(ResultTransformer())
    }
}
