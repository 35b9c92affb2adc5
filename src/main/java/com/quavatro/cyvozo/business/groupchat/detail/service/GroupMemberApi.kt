/*
 * Declares the Retrofit endpoints for listing a group's members page by page and for removing
 * members. Both post JSON and unwrap into typed ApiDataResult payloads. GroupAtViewModel reaches
 * getAllMembers through GroupMemberRepository.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupMemberPageModel
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupRemoveMemberResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * getAllMembers returns one GroupMemberPageModel per request, and the page to fetch is chosen by
 * the MemberListParam body. removeMember returns a GroupRemoveMemberResult rather than a bare
 * status.
 */
@ApiUrl(url = "App")
interface GroupMemberApi {

    /**
     * 获取群成员用户列表
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_all_members")
    fun getAllMembers(@Body param: MemberListParam): Observable<ApiDataResult<GroupMemberPageModel>>


    /**
     * 移除群聊成员
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_remove")
    fun removeMember(@Body param: RemoveMemberParam): Observable<ApiDataResult<GroupRemoveMemberResult>>

}
