/*
 * Wraps the group mute endpoints: reading a group's ban list for uid, and lifting a mute on
 * another member. Each call builds a GroupMuteApi service through ApiServiceCreator and packs its
 * arguments into one params object. It then passes the response through ResultTransformer before
 * handing the Observable to the caller.
 */
package com.quavatro.cyvozo.business.groupchat.detail.api

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupChatBanBean
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupBanListParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupCancelGagParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupMuteApi

import io.reactivex.Observable

object GroupChatBanRepository {

    fun fetchBanList(groupId: Int, uid: Int): Observable<ApiDataResult<GroupChatBanBean>> {
        return ApiServiceCreator.create(GroupMuteApi::class.java)
            .getForbidList(GroupBanListParams(groupId, uid))
            .compose(ResultTransformer())
    }

    /**
     * Lifts the mute on canceledUid and never applies one.
     */
    fun cancelMute(groupId: Int, uid: Int, canceledUid: Int): Observable<ApiBaseResult> {
        // uid and canceledUid are both Int and are forwarded in this order, so swapping them at a
        // call site still compiles.
        return ApiServiceCreator.create(GroupMuteApi::class.java)
            .cancelMute(GroupCancelGagParams(groupId, uid, canceledUid))
            .compose(ResultTransformer())
    }
}
