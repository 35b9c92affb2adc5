/*
 * Wraps the group member endpoints: fetching a room's member list and removing one member. Each
 * call goes through a new GroupMemberApi service with ResultTransformer applied.
 */
package com.quavatro.cyvozo.business.groupchat.detail.api

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupMemberPageModel
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupRemoveMemberResult
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupMemberApi
import com.quavatro.cyvozo.business.groupchat.detail.service.MemberListParam
import com.quavatro.cyvozo.business.groupchat.detail.service.RemoveMemberParam

import io.reactivex.Observable

object GroupMemberRepository {

    /**
     * The request carries only roomId, uid and ip, with no page index or cursor, and yields one
     * GroupMemberPageModel.
     */
    fun fetchMemberList(roomId: Int, uid: Int, ip: Int): Observable<ApiDataResult<GroupMemberPageModel>> {
        return ApiServiceCreator.create(GroupMemberApi::class.java)
            .getAllMembers(MemberListParam(roomId, uid, ip))
            .compose(ResultTransformer())
    }

    fun removeMember(roomId: Int, uid: Int, removeUid: Int): Observable<ApiDataResult<GroupRemoveMemberResult>> {
        // removeUid names the member to remove, separate from uid. The result carries a
        // GroupRemoveMemberResult payload rather than a bare ApiBaseResult.
        return ApiServiceCreator.create(GroupMemberApi::class.java)
            .removeMember(RemoveMemberParam(roomId, uid, removeUid))
            .compose(ResultTransformer())
    }
}
