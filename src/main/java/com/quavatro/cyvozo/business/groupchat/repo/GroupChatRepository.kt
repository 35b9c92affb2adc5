/*
 * Wraps GroupChatApi calls, creating the service through ApiServiceCreator on every call and
 * wrapping arguments in small ProguardKeep parameter classes. Most calls return RxJava Observables
 * composed with ResultTransformer. getGroupInfo and getGroupChatHistory are instead suspend
 * functions that return the raw ApiDataResult. keepAlive returns its Observable without the
 * transformer. The object keeps no state between calls.
 */
package com.quavatro.cyvozo.business.groupchat.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.groupchat.bean.CreateGroupBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatHistoryMsgBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupConversationBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupConversationBeanResult
import com.quavatro.cyvozo.business.groupchat.bean.GroupInfoBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupOnlineInfo
import com.quavatro.cyvozo.business.groupchat.bean.JoinGroupListBean
import com.quavatro.cyvozo.business.groupchat.bean.PopularGroupListBean
import com.quavatro.cyvozo.business.groupchat.bean.UserGroupPermission
import io.reactivex.Observable
import io.reactivex.functions.Function

object GroupChatRepository {

    fun getPopularGroupList(): Observable<ApiDataResult<PopularGroupListBean>> {
        return ApiServiceCreator.create(GroupChatApi::class.java).getPopularGroupList().compose(ResultTransformer())
    }

    fun getJoinGroupList(): Observable<ApiDataResult<JoinGroupListBean>> {
        return ApiServiceCreator.create(GroupChatApi::class.java).getJoinedGroupList().compose(ResultTransformer())
    }

    /**
     * Sends the same CreateGroupParam body as createGroup but calls checkCreateGroup; both
     * responses are typed as CreateGroupBean.
     */
    fun queryGroup(liveId: String): Observable<ApiDataResult<CreateGroupBean>> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .checkCreateGroup(CreateGroupParam(liveId))
            .compose(ResultTransformer())
    }

    fun createGroup(liveId: String): Observable<ApiDataResult<CreateGroupBean>> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .createGroup(CreateGroupParam(liveId))
            .compose(ResultTransformer())
    }

    /**
     * Unlike the other calls, which use the default ResultTransformer(), this passes false;
     * ConversationListMapper then unwraps the result so subscribers receive a plain non-null list.
     */
    fun getConversationList(): Observable<List<GroupConversationBean>> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .getLatestGroupConversation().compose(ResultTransformer(false)).map(ConversationListMapper)
    }

    // Falls back to an empty list when the response carries no conversations.
    private object ConversationListMapper : Function<ApiDataResult<GroupConversationBeanResult>, List<GroupConversationBean>> {

        /**
         * As an object the mapper is a single shared instance with no fields, so one instance
         * serves every stream that uses it.
         */
        override fun apply(it: ApiDataResult<GroupConversationBeanResult>): List<GroupConversationBean> {
            return it.data?.result ?: emptyList()
        }

    }

    fun getGroupLiveStatus(groupId: Int): Observable<ApiDataResult<GroupOnlineInfo>> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .getGroupLiveStatus(GroupLiveStatusParams(groupId)).compose(ResultTransformer())
    }

    /**
     * Bypasses ResultTransformer, so the caller gets the ApiDataResult exactly as the service
     * returns it; being a suspend function, it can only be called from a coroutine or another
     * suspend function.
     */
    suspend fun getGroupInfo(groupId: Int): ApiDataResult<GroupInfoBean> {
        return ApiServiceCreator.create(GroupChatApi::class.java).getGroupInfo(
            GroupInfoParams(groupId)
        )
    }

    /**
     * versionId is sent as sequence and pageSize as page_size; like getGroupInfo this returns the
     * untransformed result.
     */
    suspend fun getGroupChatHistory(
        groupId: Int,
        versionId: Long,
        pageSize: Int
    ): ApiDataResult<GroupChatHistoryMsgBean> {
        return ApiServiceCreator.create(GroupChatApi::class.java).getGroupChatHistory(
            GroupChatHistoryMsgParams(
                groupId,
                versionId,
                pageSize
            )
        )
    }

    /**
     * No compose(ResultTransformer()) here, so subscribers see the raw ApiBaseResult; readMaxMsgId
     * goes out as sequence_read.
     */
    fun keepAlive(groupId: Int, readMaxMsgId: Long): Observable<ApiBaseResult> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .keepGroupAlive(GroupKeepAliveParams(groupId, readMaxMsgId))
    }

    /**
     * id is sent as to_id next to group_id.
     */
    fun getUserGroupPermission(groupId: Int, id: Int): Observable<ApiDataResult<UserGroupPermission>> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .getUserGroupPermission(GroupUserPermission(groupId, id))
            .compose(ResultTransformer())
    }

    data class CreateGroupParam(val live_id: String) : ProguardKeep
}
