/*
 * Handles the follow and block actions on a user profile. It reads the view model's current
 * relation and blacklist values and calls its follow, unfollow, block and unblock methods.
 * handleRelationClick picks one path: unfollow confirmation for relation 1 or 3, an
 * unblock-and-follow prompt when blocked, or a direct follow. showMoreMenu builds a two-item sheet
 * for reporting and toggling the block. The report path casts the context to Activity.
 */
package com.quavatro.cyvozo.business.user.account

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.quavatro.cyvozo.business.room.manager.ReportReasonManager
import com.quavatro.cyvozo.mechanism.route.DMGT

class UserRelationActions(
    private val context: Context,
    private val viewModel: UserProfileViewModel,
    private val userId: Int,
    private val sourceFrom: String
) {

    fun handleRelationClick() {
        // A null relation counts as 0, so it takes the not-following branch.
        val relationType = viewModel.relationType.value ?: 0
        if (relationType ==1|| relationType == 3) {
            // 已关注状态，点击取消关注
            showUnfollowDialog()
        } else {
            // 未关注状态，检查拉黑状态
            val isBlocked = viewModel.blacklisted.value ?: false
            if (isBlocked) {
                // 已拉黑状态，提示先解除拉黑再关注
                showUnblockDialog()
            } else {
                // 正常未关注状态，点击关注
                follow()
            }
        }
    }

    fun showMoreMenu() {
        val menuBuilder = IkBottomSheetDialog.MenuBuilder(context)
        
        // The blocked state is read once when the menu is built. The item label and the chosen
        // action both use this snapshot, not the value at selection time.
        val isBlocked = viewModel.blacklisted.value ?: false
        val menuItems = ArrayList<String>()
        menuItems.add("举报")
        menuItems.add(if (isBlocked) "解除拉黑" else "拉黑")
        
        menuBuilder.setItems(menuItems, IkBottomSheetDialog.OnMenuItemSelectedListener { dialog, which ->
            when (which) {
                // Index 1 is the block toggle, and index 0 or any other index falls through to
                // reporting.
                1 -> { // 拉黑或取消拉黑
                    if (isBlocked) {
                        viewModel.unblockUser(userId)
                    } else {
                        viewModel.blockUser(userId)
                    }
                }
                else -> { // 举报
                    DMGT.showReportDialog(
                        context as Activity,
                        false,
                        userId,
                        "0", 
                        ReportReasonManager.getInstance().getReasons(false),
                        { d -> d.dismiss() },
                        sourceFrom
                    )
                }
            }
            // The sheet is dismissed after either action.
            dialog.dismiss()
        })
        
        menuBuilder.setNegativeButton("取消", null)
        menuBuilder.createAndShow()
    }
    
    private fun showUnblockDialog() {
        IkAlertDialog.Builder(context)
            .setMessage("你已拉黑对方，是否解除拉黑并关注？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                // 先取消拉黑，然后关注
                viewModel.unblockUser(userId)
                // Both calls are issued back to back, and nothing here waits for the unblock to
                // finish before following.
                viewModel.followOther(userId)
            }
            .show()
    }
    
    private fun showUnfollowDialog() {
        IkAlertDialog.Builder(context)
            .setMessage("确定要取消关注吗？")
            .setCancelable(true)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                viewModel.unfollowOther(userId)
            }
            .show()
    }

    private fun follow() {
        viewModel.followOther(userId)
    }
}
