/*
 * Declares two Retrofit endpoints for inviting friends into a group. The first fetches the friends
 * who can be invited as a GroupInviteFriendModel, and the second sends the invitation and returns
 * only a base result. Both post a JSON body and return a cold RxJava Observable.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupInviteFriendModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * getFriendsToInvite wraps its model in ApiDataResult. inviteToGroup reports only success or
 * failure through ApiBaseResult.
 */
@ApiUrl(url = "App")
interface GroupInviteApi {

    /**
     * 好友列表
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_buddy")
    fun getFriendsToInvite(@Body param: FriendInviteParam): Observable<ApiDataResult<GroupInviteFriendModel>>


    /**
     * 邀请用户加群
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_invite")
    fun inviteToGroup(@Body param: InviteJoinGroupParam): Observable<ApiBaseResult>

}
