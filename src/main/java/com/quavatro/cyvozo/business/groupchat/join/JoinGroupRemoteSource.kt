/*
 * Supplies the joined-group list by calling GroupChatRepository and mapping each ApiDataResult
 * emission to its data payload.
 */
package com.quavatro.cyvozo.business.groupchat.join

import com.galleza.android.network.ApiDataResult
import com.quavatro.cyvozo.business.groupchat.bean.JoinGroupListBean
import com.quavatro.cyvozo.business.groupchat.joinlist.JoinGroupListSource
import com.quavatro.cyvozo.business.groupchat.repo.GroupChatRepository
import io.reactivex.functions.Function
import io.reactivex.Observable

class JoinGroupRemoteSource : JoinGroupListSource {

    /**
     * In RxJava 2, map may not return null, so a response without data ends the stream with an
     * error, which the presenter turns into onLoaded(null).
     */
    override fun getJoinGroupList(): Observable<JoinGroupListBean> {
        // Unwraps the payload of the API response
        return GroupChatRepository.getJoinGroupList()
                .map(Function<ApiDataResult<JoinGroupListBean>, JoinGroupListBean> { it.data })
    }
}
