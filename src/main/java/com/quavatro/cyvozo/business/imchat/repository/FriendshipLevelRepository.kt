/*
 * Builds a FriendshipLevelApi service and returns the friendship level description as an
 * Observable.
 */
package com.quavatro.cyvozo.business.imchat.repository

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.imchat.api.FriendshipLevelApi
import com.quavatro.cyvozo.business.imchat.model.FriendshipLevelTypeModel
import io.reactivex.Observable

object FriendshipLevelRepository {

    //获取好友等级定义
    fun getFriendshipLevelTypes(): Observable<ApiDataResult<FriendshipLevelTypeModel>> {
        // The stream is composed with ResultTransformer(true), whereas UserFriendshipRepository
        // passes no argument.
        return ApiServiceCreator.create(FriendshipLevelApi::class.java)
            .getFriendshipDescription()
            .compose(ResultTransformer(true))
    }
}
