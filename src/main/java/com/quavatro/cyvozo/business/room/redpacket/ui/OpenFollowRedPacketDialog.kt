/*
 * Red packet dialog where the condition for grabbing is following the sender. onOpenResultShown
 * sets the follow button, tip and rod tip from the packet state, the readiness flag and whether
 * the sender is the current user. Tapping the follow button sends a follow request through
 * UserInfoCtrl. A followed callback hides those controls. The request Subscription is kept in a
 * field and cancelled in onDestroyView, so late callbacks cannot reach a destroyed view.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.wellara.chorus.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.DefaultSubscriber

import rx.Subscription

class OpenFollowRedPacketDialog : BaseOpenRedPackedDialog() {

    /**
     * Holds only the latest follow request. A repeated click replaces it, so only that last one is
     * unsubscribed on destroy.
     */
    private var subscription: Subscription? = null

    /**
     * Copied from the isRodReady passed to onOpenResultShown. After a successful follow it decides
     * whether tv_rod_tip is hidden.
     */
    private var followed: Boolean = false

    override fun onDestroyView() {
        // Unsubscribing before super stops a pending callback from calling requireView after the
        // view is gone, which would throw IllegalStateException.
        subscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_action_follow -> {
                followSender()
            }
        }
    }

    override fun onOpenResultShown(result: RedPacketResultModel?, isRodReady: Boolean) {
        super.onOpenResultShown(result, isRodReady)
        this.followed = isRodReady
        result?.packetInfo?.also {
            // The follow button shows only when all three hold: redPacketState is false,
            // isRodReady is true, and the sender's uid differs from the current user's. Example:
            // state false, ready true, sender is self gives GONE.
            requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_action_follow).visibility =
                if (!it.redPacketState && isRodReady && result.sendInfo?.uid != UserManager.ins().uid) View.VISIBLE else View.GONE
            // Uses the same condition without the sender check. So on the user's own packet the
            // tip can be visible while the follow button is hidden.
            requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_action_tip).visibility =
                if (!it.redPacketState && isRodReady) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_action_tip).text = "（关注发起人即可抢）"
            if (isRodReady.not()) {
                showRodButton()
            }
            // Only when not ready and the packet state is false does the rod tip get its text and
            // become visible.
            if (!isRodReady && !it.redPacketState) {
                requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_rod_tip).apply {
                    text = "抢完自动关注发起人"
                    visibility = View.VISIBLE
                }
            }
        }
    }

    private fun followSender() {
        // Does nothing when there is no result model or it has no sendInfo.
        getResultModel()?.sendInfo?.also { sendInfo ->
            val model = UserModel()
            model.id = sendInfo.uid
            subscription =
                UserInfoCtrl.followUserHttp(model, object : UserRelationListener.FollowStatusCallback {
                    override fun onStart() {

                    }

                    override fun onFollowStatus(isFollowed: Boolean) {
                        // Only a true status changes the UI. A false status and onFail leave it as
                        // it is, and stream errors go to DefaultSubscriber with its message.
                        if (isFollowed) {
                            ToastUtils.show("关注成功")
                            requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_action_follow).apply {
                                visibility = View.GONE
                            }
                            requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_action_tip).apply {
                                visibility = View.GONE
                            }
                            // The rod tip is hidden only when the result was shown with isRodReady
                            // false, the same case in which it was made visible.
                            if (!followed) {
                                requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_rod_tip).visibility = View.GONE
                            }
                        }
                    }

                    override fun onFail() {
                    }
                }).subscribe(DefaultSubscriber("关注错误"))
        }
    }

    companion object {

        /**
         * Arguments are set before show, so onAttach can read them. If the context cannot be
         * resolved to a FragmentActivity, the dialog is never shown and only an error is logged.
         */
        fun show(context: Context, liveId: String, data: RedPacketResultModel) {
            val activity = context.findFragmentActivity()
            val dialog = OpenFollowRedPacketDialog()
            dialog.arguments = Bundle().apply {
                putString("extra_live_id", liveId)
                putSerializable("extra_red_packet", data)
            }
            activity?.also {
                val manager = it.supportFragmentManager
                dialog.show(manager, "OpenFollowRedPacketDialog")
            } ?: AppLogger.e("Show open follow redPacket dialog need a FragmentActivity context!!")
        }
    }
}
