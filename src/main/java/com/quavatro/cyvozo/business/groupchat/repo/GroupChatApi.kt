/*
 * Declares the Retrofit endpoints for group chat: listing popular, joined and recently active
 * groups, checking and creating a group, keeping a group alive, and fetching live status, info,
 * user permission and message history. The GET calls send no parameters. Each POST sends its
 * parameter object as a JSON body with an explicit UTF-8 content type. Most calls return RxJava
 * Observables, but group info and history are suspend functions that return the result directly,
 * so those two must be called from coroutines.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.groupchat.bean.CreateGroupBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatHistoryMsgBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupConversationBeanResult
import com.quavatro.cyvozo.business.groupchat.bean.GroupInfoBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupOnlineInfo
import com.quavatro.cyvozo.business.groupchat.bean.JoinGroupListBean
import com.quavatro.cyvozo.business.groupchat.bean.PopularGroupListBean
import com.quavatro.cyvozo.business.groupchat.bean.UserGroupPermission

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

@ApiUrl(url = "App")
interface GroupChatApi {
    @GET("/api/user/group_chat_popular")
    fun getPopularGroupList(): Observable<ApiDataResult<PopularGroupListBean>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/group_chat_check")
    fun checkCreateGroup(@Body params: GroupChatRepository.CreateGroupParam): Observable<ApiDataResult<CreateGroupBean>>

    @GET("/api/user/group_chat_possess")
    fun getJoinedGroupList(): Observable<ApiDataResult<JoinGroupListBean>>

    @GET("/api/user/group_chat_latest_status")
    fun getLatestGroupConversation(): Observable<ApiDataResult<GroupConversationBeanResult>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/group_chat_create")
    fun createGroup(@Body params: GroupChatRepository.CreateGroupParam): Observable<ApiDataResult<CreateGroupBean>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/group_chat_keepalive")
    fun keepGroupAlive(@Body params: GroupKeepAliveParams): Observable<ApiBaseResult>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/group_chat_live_status")
    fun getGroupLiveStatus(@Body params: GroupLiveStatusParams): Observable<ApiDataResult<GroupOnlineInfo>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/group_chat_info")
    suspend fun getGroupInfo(@Body params: GroupInfoParams): ApiDataResult<GroupInfoBean>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/group_chat_permission")
    fun getUserGroupPermission(@Body params: GroupUserPermission): Observable<ApiDataResult<UserGroupPermission>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/user/group_chat_message")
    suspend fun getGroupChatHistory(@Body params: GroupChatHistoryMsgParams): ApiDataResult<GroupChatHistoryMsgBean>
}
