/*
 * Declares a Retrofit GET endpoint for one user's friendship detail. The Int argument is sent as
 * the query parameter "id", and the response arrives wrapped in ApiDataResult.
 */
package com.quavatro.cyvozo.business.imchat.repository

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.imchat.model.UserFriendshipDetailModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 好友关系接口
 *
 */
@ApiUrl(url = "App")
interface UserFriendshipApi {

    @GET("/api/user/relation/friendship")
    fun getFriendship(@Query("id") userId:Int): Observable<ApiDataResult<UserFriendshipDetailModel>>
}
