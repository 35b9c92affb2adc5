/*
 * Result dialog after a successful red packet grab. It shows the sender and the amount, and when
 * the result carries a reminder it also shows a teaser for the room's next packet with a remind
 * button. Data comes from resultModel on the base dialog, and each live id falls back to the club
 * manager's current room id when the model has none. Tracking runs on start, and dismissal can
 * chain into loading the room's other packets.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager
import com.quavatro.cyvozo.business.room.redpacket.RedPacketTracker
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.route.DMGT

/**
 * 抢红包成功：显示抢到的钻石数、发送者和下一个红包的提醒（与抢红包失败弹窗同一套参数和点击）
 */
class RodSuccessRedPacketDialog : BaseRodRedPacketResultDialog() {

    /**
     * Each tappable view routes to this dialog's onClick, which switches on the view id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.tv_detail).setOnClickListener(this)
        requireView().findViewById<View>(R.id.next_notice).setOnClickListener(this)
        requireView().findViewById<View>(R.id.sender_head).setOnClickListener(this)
        requireView().findViewById<View>(R.id.sender_name).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ibtn_close).setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        resultModel?.run {
            // The grab is reported as "yes" with the won gold as text, and the teaser event below
            // fires only in the same case where updateContent fills the teaser: isShowRemind with
            // remindInfo present.
            RedPacketTracker.trackResultShow(liveId ?: ClubManagerInstance.getInstance().currentRoomId,
                ClubManagerInstance.getInstance().currentShowId, "yes", gold.toString())
            if (isShowRemind) {
                remindInfo?.let {
                    RedPacketTracker.trackSecPopShow(liveId ?: ClubManagerInstance.getInstance().currentRoomId,
                        it.gold.toString())
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // When the detail button closed the dialog, isRodReady is set and this load is skipped.
        // Any other dismissal, including close and back, loads the room's other packets and passes
        // the current packet id.
        if (isRodReady) return
        resultModel?.run {
            // The load needs a hosting activity; once detached, activity is null and nothing is
            // loaded.
            activity?.let {
                RedPacketManager.loadOtherRedPackets(it, liveId ?: ClubManagerInstance.getInstance().currentRoomId, redPacketId)
            }
        }
    }

    override fun updateContent() {
        resultModel?.run {
            // Without sendInfo the sender views keep their layout defaults.
            sendInfo?.run {
                requireView().findViewById<AutoScaleDraweeView>(R.id.sender_head).setImageURI(portrait)
                requireView().findViewById<TextView>(R.id.sender_name).text = nick
            }
            requireView().findViewById<TextView>(R.id.tv_title).text = message
            // For example, gold 50 shows as "50钻石".
            requireView().findViewById<TextView>(R.id.tv_gold).text = "${gold}钻石"
            if (isShowRemind) {
                remindInfo?.run {
                    requireView().findViewById<AutoScaleDraweeView>(R.id.next_head).setImageURI(portrait)
                    requireView().findViewById<TextView>(R.id.next_title).run {
                        // SpanUtils applies the colour to the most recently appended segment, so
                        // only the amount, such as "200" in "房间内第二封200钻石红包即将开启", is coloured.
                        text = SpanUtils.with(this)
                            .append("房间内第二封").append(gold.toString())
                            .setForegroundColor(Color.parseColor("#F7255C"))
                            .append("钻石红包即将开启").create()
                    }
                    // Each bind restores the remind text, the background and the enabled state of
                    // the button.
                    requireView().findViewById<Button>(R.id.next_notice).run {
                        text = "提醒我"
                        setBackgroundResource(R.drawable.shape_redpacket_notice_btn_bg)
                        isEnabled = true
                    }
                } ?: run {
                    requireView().findViewById<View>(R.id.fl_notice).visibility = View.GONE
                }
            } else {
                requireView().findViewById<View>(R.id.fl_notice).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        // Fast repeat taps on any of these views are ignored.
        if (ClickUtils.isFastClick(v)) return
        when (v.id) {
            R.id.tv_detail -> resultModel?.run {
                // The detail dialog loads the other red packets itself, so onDismiss skips them.
                isRodReady = true
                context?.let {
                    RedPacketManager.showRedPacketDetail(it, redPacketId,
                        liveId ?: ClubManagerInstance.getInstance().currentRoomId, "live")
                }
                dismiss()
            }
            R.id.next_notice -> {
                resultModel?.run {
                    remindInfo?.let {
                        // The remind request names the live, the packet just grabbed and the
                        // upcoming packet taken from remindInfo.
                        model.checkRedPacket(liveId ?: ClubManagerInstance.getInstance().currentRoomId,
                            redPacketId, it.redPacketId)
                    }
                }
                // The click is tracked even when resultModel or remindInfo is null and no request
                // was sent.
                RedPacketTracker.trackRemindClick()
            }
            R.id.sender_head, R.id.sender_name -> resultModel?.sendInfo?.run {
                // The profile opens for the sender's uid, tagged with the room red-packet source.
                DMGT.openUserProfileFrom(context, uid, FromRegistry.roomRedPacket.server)
            }
            // Closing leaves isRodReady unset, so onDismiss still loads the other packets.
            R.id.ibtn_close -> dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_redpacket_rod_success

    companion object {

        /**
         * liveId and resultModel travel in the arguments under "extra_live_id" and
         * "extra_red_packet"; resultModel is stored as Serializable and may be null.
         */
        fun show(context: Context, liveId: String, resultModel: RedPacketResultModel?) {
            val activity = findFragmentActivity(context)
            val dialog = RodSuccessRedPacketDialog()
            dialog.arguments = Bundle().apply {
                putString("extra_live_id", liveId)
                putSerializable("extra_red_packet", resultModel)
            }
            // When no FragmentActivity is behind the context, the dialog is built but never shown,
            // and only an error is logged.
            if (activity != null) {
                dialog.show(activity.supportFragmentManager, "RodSuccessRedPacketDialog")
            } else {
                AppLogger.error("Show rodSuccess redPacket dialog need a FragmentActivity context!!")
            }
        }
    }
}
