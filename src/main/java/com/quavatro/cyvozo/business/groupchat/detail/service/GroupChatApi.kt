/*
 * Declares the Retrofit endpoints for reading and changing one group's settings and the current
 * user's membership in it. Each method POSTs its params object as a JSON body and returns an
 * RxJava Observable, so nothing is sent until a caller subscribes. Only getGroupInfo and applyJoin
 * return an ApiDataResult with a typed payload. The other methods return ApiBaseResult, so callers
 * learn only whether the call succeeded. Every method repeats the same JSON content-type header.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.groupchat.bean.GroupInfoBean
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupJoinInBean
import com.quavatro.cyvozo.business.groupchat.repo.GroupInfoParams
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Tagged with ApiUrl("App"), like the other group service interfaces. Each method maps to a POST
 * path under /api/user/, and the spread array in each Headers annotation holds one header string.
 */
@ApiUrl(url = "App")
interface GroupChatApi {
    /**
     * 设置群名称
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_update_name")
    fun updateName(@Body params: GroupChangeNameParams): Observable<ApiBaseResult>

    /**
     * 更新群简介
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_update_desc")
    fun updateDesc(@Body params: GroupUpdatePresentationParams): Observable<ApiBaseResult>

    /**
     * 更新群头像
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_update_cover")
    fun updateCover(@Body params: GroupCoverParams): Observable<ApiBaseResult>

    /**
     * 获取群信息
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_info")
    fun getGroupInfo(@Body params: GroupInfoParams): Observable<ApiDataResult<GroupInfoBean>>

    /**
     * 设置群置顶
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_set_top")
    fun setTop(@Body params: GroupSetTopParams): Observable<ApiBaseResult>

    /**
     * 设置群消息免打扰
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_disturb")
    fun setDisturb(@Body params: GroupDisturbParams): Observable<ApiBaseResult>

    /**
     * 设置加群条件
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_set_condition")
    fun setJoinCondition(@Body params: GroupJoinConditionParams): Observable<ApiBaseResult>

    /**
     * 申请加入群聊
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_apply")
    fun applyJoin(@Body params: GroupJoinInParams): Observable<ApiDataResult<GroupJoinInBean>>

    /**
     * 退出群聊
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_quit")
    fun quitGroup(@Body params: GroupQuitParams): Observable<ApiBaseResult>
}
