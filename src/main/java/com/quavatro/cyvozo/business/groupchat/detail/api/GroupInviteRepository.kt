/*
 * Wraps the group invite endpoints: loading the friends who can be invited to a room, and sending
 * invites to a batch of user ids. Both methods create a GroupInviteApi service, wrap their
 * arguments in one params object and compose ResultTransformer.
 */
package com.quavatro.cyvozo.business.groupchat.detail.api

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupInviteFriendModel
import com.quavatro.cyvozo.business.groupchat.detail.service.FriendInviteParam
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupInviteApi
import com.quavatro.cyvozo.business.groupchat.detail.service.InviteJoinGroupParam

import io.reactivex.Observable

object GroupInviteRepository {

    fun fetchInviteFriends(roomId: Int, uid: Int, ip: Int): Observable<ApiDataResult<GroupInviteFriendModel>> {
        return ApiServiceCreator.create(GroupInviteApi::class.java)
            .getFriendsToInvite(FriendInviteParam(roomId, uid, ip))
            .compose(ResultTransformer())
    }

    fun inviteJoinGroup(roomId: Int, uid: Int, uids: IntArray): Observable<ApiBaseResult> {
        // The whole uids array goes into one params object, so all the given users are invited by
        // a single request.
        return ApiServiceCreator.create(GroupInviteApi::class.java)
            .inviteToGroup(InviteJoinGroupParam(roomId, uid, uids))
            .compose(ResultTransformer())
    }
}
