/*
 * Shows the result of a failed attempt to grab a red packet. It fills the view from `resultModel`:
 * sender, message, and a reminder about the room's next packet. `onStart` plays a scale-in
 * animation and reports display events to `RedPacketTracker`, and `onClick` routes the detail,
 * remind, profile and close taps. When dismissed, it loads the room's other red packets unless
 * `openDetail` has set `isRodReady` first, so opening the detail view suppresses that load.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager
import com.quavatro.cyvozo.business.room.redpacket.RedPacketTracker
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.blankj.utilcode.util.SpanUtils
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.route.DMGT

/**
 * 抢红包失败
 */
class RodFailRedPacketDialog : BaseRodRedPacketResultDialog()  {

    /**
     * Passes itself as the listener for all five views, so every tap goes through `onClick` and
     * its fast-click filter.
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
        // 出现的动画
        dialog?.window?.setDimAmount(0f)
        // Scales `fl_root` from 0 to 1 on both axes at once. Both holders go to one animator so
        // the axes stay in step for the 500 ms.
        val animatorX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        val animatorY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(requireView().findViewById<FrameLayout>(R.id.fl_root), animatorX,
            animatorY)
        animator.duration = 500
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                dialog?.window?.setDimAmount(0.6f)
            }
        })
        animator.start()
        // Reports the show with "no" and "0" for this failed grab. A second popup event, carrying
        // the reminder's gold value, is sent only when `isShowRemind` is true and `remindInfo`
        // exists.
        resultModel?.run {
            RedPacketTracker.run {
                trackResultShow(liveId ?: ClubManagerInstance.getInstance().currentRoomId,
                    ClubManagerInstance.getInstance().currentShowId, "no", "0")
                // 提醒弹窗
                if (isShowRemind) {
                    remindInfo?.let {
                        trackSecPopShow(liveId ?: ClubManagerInstance.getInstance().currentRoomId,
                            it.gold.toString())
                    }
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // `openDetail` sets `isRodReady` before dismissing, so going to the detail view skips
        // loading other packets here.
        if (isRodReady) return
        resultModel?.run {
            if (activity != null) {
                // Uses the club's current room when `liveId` is null. Nothing is loaded without a
                // result model or an attached activity.
                RedPacketManager.loadOtherRedPackets(
                    activity!!, liveId ?: ClubManagerInstance.getInstance().currentRoomId, redPacketId
                )
            }
        }
    }

    /**
     * The reminder block appears only when `isShowRemind` is true and `remindInfo` is non-null. If
     * either check fails, `fl_notice` is hidden.
     */
    override fun updateContent() {
        resultModel?.run {
            // 发送者信息
            sendInfo?.run {
                requireView().findViewById<AutoScaleDraweeView>(
                    R.id.sender_head).setImageURI(portrait)
                requireView().findViewById<TextView>(R.id.sender_name).run {
                    text = nick
                }
            }
            // 本次分享内容
            requireView().findViewById<TextView>(R.id.tv_title).text = message
            // 提醒信息
            if (isShowRemind) {
                remindInfo?.run {
                    requireView().findViewById<AutoScaleDraweeView>(
                        R.id.next_head).setImageURI(portrait)
                    requireView().findViewById<TextView>(R.id.next_title).run {
                        // Only the gold amount gets the accent color. For example, gold 100 shows
                        // "100" in that color between the two plain text parts.
                        text = SpanUtils.with(
                            requireView().findViewById(R.id.next_title))
                            .append("房间内第二封").append(gold.toString())
                            .setForegroundColor(Color.parseColor("#F7255C"))
                            .append("钻石红包即将开启").create()
                    }
                    // Resets the button's label, background and enabled state on every content
                    // update.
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

    private fun openDetail() {
        // 跳转详情，标记打开动作将不再显示其他红包
        resultModel?.run {
            // Set before `dismiss`, so the `onDismiss` that follows sees the flag and skips
            // loading other packets.
            isRodReady = true
            // With no context, the detail view is not opened, but the dialog is still dismissed
            // and the flag stays set.
            if (context != null) {
                RedPacketManager.showRedPacketDetail(context!!, redPacketId, liveId ?: ClubManagerInstance.getInstance().currentRoomId,
                    "live")
            }
            dismiss()
        }
    }

    private fun remindMe() {
        // 提醒
        resultModel?.run {
            remindInfo?.let {
                // Sends the room id, this packet's id and the next packet's id to
                // `checkRedPacket`. Without `remindInfo` nothing is sent, but the click is still
                // tracked.
                model.checkRedPacket(
                    liveId ?: ClubManagerInstance.getInstance().currentRoomId,
                    redPacketId,
                    it.redPacketId
                )
            }
        }
        RedPacketTracker.trackRemindClick()
    }

    private fun openSenderProfile() {
        resultModel?.run {
            sendInfo?.run {
                // Opens the sender's profile by uid, tagged with the room-red-packet source so the
                // profile knows where the visit came from.
                DMGT.openUserProfileFrom(context, uid, FromRegistry.roomRedPacket.server)
            }
        }
    }

    override fun onClick(v: View) {
        // Rapid repeat taps are dropped before any branch runs, covering all five registered
        // views.
        if (ClickUtils.isFastClick(v)) return
        when (v.id) {
            R.id.tv_detail -> {
                openDetail()
            }
            R.id.next_notice -> {
                remindMe()
            }
            R.id.sender_head, R.id.sender_name -> {
                openSenderProfile()
            }
            R.id.ibtn_close -> {
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int =
        R.layout.dialog_redpacket_rod_fail

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Puts the result model into the arguments as a Serializable, so it is kept if the
         * fragment is recreated. If the context is not a FragmentActivity, it only logs an error
         * and shows nothing.
         */
        fun show(context: Context, liveId: String, resultModel: RedPacketResultModel?) {
            val activity = findFragmentActivity(context)
            val fail = RodFailRedPacketDialog()
            val bundle = Bundle()
            bundle.putString("extra_live_id", liveId)
            bundle.putSerializable("extra_red_packet", resultModel)
            fail.arguments = bundle
            if (activity != null) {
                val fm = activity.supportFragmentManager
                fail.show(fm, "RodFailRedPacketDialog")
            } else {
                AppLogger.error("Show rodFail redPacket dialog need a FragmentActivity context!!")
            }
        }
    }
}
