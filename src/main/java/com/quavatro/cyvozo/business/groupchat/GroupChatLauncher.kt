/*
 * Fetches the user's permission for a group and opens one of two screens based on it.
 * checkPermissionAndEnter subscribes to the repository request with a routing consumer for success
 * and a shared consumer for failure. On success the permission value picks the group info screen
 * or the chat screen. On failure a toast is shown.
 */
package com.quavatro.cyvozo.business.groupchat

import android.content.Context
import com.galleza.android.network.ApiDataResult
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.bean.UserGroupPermission
import com.quavatro.cyvozo.business.groupchat.detail.GroupInfoActivity
import com.quavatro.cyvozo.business.groupchat.repo.GroupChatRepository
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupEnterClick
import com.quavatro.cyvozo.tracker.Trackers
import io.reactivex.functions.Consumer

/**
 * 群聊页入口，用于
 * - 检测权限，并决定打开 群聊页 或 创建/加入群聊页
 * - 提供默认错误处理
 */
object GroupChatLauncher {

    /**
     * The Disposable returned by subscribe is not kept. The consumer holds the context until the
     * request completes.
     */
    fun checkPermissionAndEnter(context: Context, groupId: Int, userId: Int, trackFrom: String) {
        GroupChatRepository.getUserGroupPermission(groupId, userId)
                .subscribe(PermissionCheckConsumer(context, groupId, trackFrom), ErrorLogConsumer)
    }

    private class PermissionCheckConsumer(
            private val context: Context,
            private val groupId: Int,
            private val trackFrom: String
    ) : Consumer<ApiDataResult<UserGroupPermission>> {

        override fun accept(result: ApiDataResult<UserGroupPermission>) {
            // 0 opens the info screen with trackFrom. 1 to 3 open the chat and send an enter-click
            // event tagged with trackFrom. Any other value, such as 4 or -1, does nothing.
            when (result.data.permission) {
                0 -> {
                    GroupInfoActivity.start(context, groupId, trackFrom)
                }
                1, 2, 3 -> {
                    GroupChatActivity.start(context, groupId)
                    TrackGroupEnterClick().apply {
                        this.enter = trackFrom
                        Trackers.getInstance().sendTrackData(this)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * One stateless instance serves the failure path of every call.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            ToastUtils.show("")
        }
    }
}
