/*
 * Red packet dialog where the condition for grabbing is sharing the room. In onRodResultShown,
 * redPacketState is treated as "already shared" and chooses between the share action and the
 * shared tip. Tapping tv_action opens a share dialog through DMGT with a RedPacketInfo built from
 * the result model. The dialog registers on the default EventBus in onCreate and unregisters in
 * onDestroyView. In between, a posted AudioEventMarker marks the packet as shared and calls
 * refreshData.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.wellara.chorus.R
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.audio.event.AudioEventMarker
import com.quavatro.cyvozo.business.audio.share.RedPacketInfo
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.route.DMGT

import de.greenrobot.event.EventBus

class OpenShareRedPacketDialog : BaseOpenRedPackedDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered check avoids registering the same subscriber twice, which the default
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        // Unregistered together with the view, so no share event reaches refreshData once the view
        // has been torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_action -> {
                shareRoom()
            }
        }
    }

    override fun onRodResultShown(result: RedPacketResultModel?, isRodReady: Boolean) {
        super.onRodResultShown(result, isRodReady)
        result?.packetInfo?.also {
            // A true redPacketState hides the share action and sets the tip to the shared message.
            // A false state shows the action and sets the tip that asks for a share.
            requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_action).visibility =
                if (it.redPacketState) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_action_tip).apply {
                visibility = View.VISIBLE
                text =
                    if (it.redPacketState) "（你已分享房间）" else "（分享房间即可抢）"
            }
            // When not ready, a shared packet shows the rod button. An unshared one hides the time
            // and the rod tip instead.
            if (isRodReady.not()) {
                if (it.redPacketState)
                    showRodButton()
                else {
                    requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_time).apply {
                        visibility = View.GONE
                    }
                    requireView().findViewById<TextView>(com.quavatro.cyvozo.R.id.tv_rod_tip).apply {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun shareRoom() {
        val context = this.context
        // The share only proceeds when the fragment's context is an Activity and the club has a
        // live model. Otherwise the click does nothing.
        if (context is Activity) {
            val club = ClubManagerInstance.getInstance()
            if (club.liveModel != null) {
                // Receives the red packet id, or an empty string when the result model or its
                // packet info is missing.
                RedPacketManager.roomId =
                    getResultModel()?.packetInfo?.redPacketId ?: ""

                val from = FromRegistry.roomRedPacket.server
                val info = RedPacketInfo()
                // Gold and unit are joined with no separator. For example, gold 100 and unit "X"
                // give "100X".
                info.packetName =
                    "${getResultModel()?.packetInfo?.gold}${getResultModel()?.packetInfo?.unit}"
                info.packetSender = getResultModel()?.sendInfo?.nick ?: ""
                DMGT.openShareDialogWithExtra(
                    context,
                    ClubManagerInstance.getInstance().liveModel,
                    from,
                    0,
                    true,
                    info
                )
            }
        }
    }

    /**
     * 分享成功事件
     */
    fun onEventMainThread(entity: AudioEventMarker) {
        // EventBus delivers this on the main thread for every AudioEventMarker posted while the
        // dialog is registered. The flag is set on the shared result model before refreshData
        // runs, so the refresh sees the packet as shared.
        getResultModel()?.packetInfo?.redPacketState = true
        refreshData()
        AppLogger.e("OpenShareRedPacketDialog-分享成功")
    }

    companion object {

        /**
         * Unlike the follow dialog, the model may be null here. putSerializable stores the null,
         * and onAttach then leaves resultModel null.
         */
        fun show(context: Context, liveId: String, model: RedPacketResultModel?) {
            val activity = context.findFragmentActivity()
            val dialog = OpenShareRedPacketDialog()
            dialog.arguments = Bundle().apply {
                putString("extra_live_id", liveId)
                putSerializable("extra_red_packet", model)
            }
            activity?.also {
                val manager = it.supportFragmentManager
                dialog.show(manager, "OpenShareRedPacketDialog")
            } ?: AppLogger.e("Show open share redPacket dialog need a FragmentActivity context!!")
        }
    }
}
