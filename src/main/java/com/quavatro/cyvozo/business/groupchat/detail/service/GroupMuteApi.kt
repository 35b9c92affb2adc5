/*
 * Declares the Retrofit endpoints behind the group ban screen: cancelling one member's mute and
 * fetching the list of muted members. GroupBanViewModel calls both through GroupChatBanRepository.
 * Each posts a JSON body and returns an Observable.
 */
package com.quavatro.cyvozo.business.groupchat.detail.service

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupChatBanBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * cancelMute takes GroupCancelGagParams, which sends the target member under to_id. getForbidList
 * returns its entries wrapped in ApiDataResult<GroupChatBanBean>.
 */
@ApiUrl(url = "App")
interface GroupMuteApi {

    /**
     * 取消禁言
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_cancel_mute")
    fun cancelMute(@Body params: GroupCancelGagParams): Observable<ApiBaseResult>

    /**
     * 获取禁言列表
     */
    @Headers(*["Content-Type:application/json; charset=utf-8"])
    @POST("/api/user/group_chat_get_forbid")
    fun getForbidList(@Body params: GroupBanListParams): Observable<ApiDataResult<GroupChatBanBean>>

}
