/*
 * Collects the group detail and settings calls: reading group info, renaming, changing the cover
 * and description, toggling do-not-disturb and pin-to-top, setting the join condition, quitting
 * and applying to join. Every method creates a GroupChatApi service, wraps its arguments in a
 * dedicated params object and composes ResultTransformer. Each returns an Observable for the
 * caller to subscribe to. fetchGroupInfo and applyJoin return ApiDataResult with a payload; the
 * other calls return ApiBaseResult.
 */
package com.quavatro.cyvozo.business.groupchat.detail.api

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.business.groupchat.bean.GroupInfoBean
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupJoinInBean
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupChangeNameParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupChatApi
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupCoverParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupDisturbParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupJoinConditionParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupJoinInParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupQuitParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupSetTopParams
import com.quavatro.cyvozo.business.groupchat.detail.service.GroupUpdatePresentationParams
import com.quavatro.cyvozo.business.groupchat.repo.GroupInfoParams

import io.reactivex.Observable

object GroupInfoRepository {
    /**
     * Only this and updateCover pass true to ResultTransformer explicitly; every other call here
     * uses the default.
     */
    fun fetchGroupInfo(groupId: Int): Observable<ApiDataResult<GroupInfoBean>> {
        // Only fetchGroupInfo is keyed by groupId alone. The other calls take roomId, and only
        // cover, name and description take groupId as well.
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .getGroupInfo(GroupInfoParams(groupId))
            .compose(ResultTransformer(true))
    }

    fun updateCover(roomId: Int, groupId: Int, cover: String): Observable<ApiBaseResult> {
        // roomId, groupId and cover are forwarded in the order this method takes them. Both ids
        // are Int, so swapping them at a call site still compiles.
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .updateCover(GroupCoverParams(roomId, groupId, cover))
            .compose(ResultTransformer(true))
    }

    fun updateName(roomId: Int, name: String, groupId: Int): Observable<ApiBaseResult> {
        // Here name sits between the two ids, unlike updateCover, where groupId comes second. The
        // params object receives them in this method's order.
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .updateName(GroupChangeNameParams(roomId, name, groupId))
            .compose(ResultTransformer())
    }

    fun updatePresentation(roomId: Int, presentation: String, groupId: Int): Observable<ApiBaseResult> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .updateDesc(GroupUpdatePresentationParams(roomId, presentation, groupId))
            .compose(ResultTransformer())
    }

    fun setDisturb(roomId: Int, switch: Int): Observable<ApiBaseResult> {
        // switch is passed through unchanged, with no check on its value; setTop does the same.
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .setDisturb(GroupDisturbParams(roomId, switch))
            .compose(ResultTransformer())
    }

    fun setTop(roomId: Int, switch: Int): Observable<ApiBaseResult> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .setTop(GroupSetTopParams(roomId, switch))
            .compose(ResultTransformer())
    }

    fun updateJoinCondition(
        roomId: Int,
        conditionType: Int,
        conditionValue: Int
    ): Observable<ApiBaseResult> {
        // conditionType and conditionValue reach the params object as given, with no range check
        // here.
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .setJoinCondition(
                GroupJoinConditionParams(
                    roomId,
                    conditionType,
                    conditionValue
                )
            )
            .compose(ResultTransformer())
    }

    fun quitGroup(roomId: Int): Observable<ApiBaseResult> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .quitGroup(GroupQuitParams(roomId))
            .compose(ResultTransformer())
    }

    /**
     * Submits a join request for roomId rather than only reading state.
     */
    fun applyJoin(roomId: Int): Observable<ApiDataResult<GroupJoinInBean>> {
        return ApiServiceCreator.create(GroupChatApi::class.java)
            .applyJoin(GroupJoinInParams(roomId))
            .compose(ResultTransformer())
    }
}
