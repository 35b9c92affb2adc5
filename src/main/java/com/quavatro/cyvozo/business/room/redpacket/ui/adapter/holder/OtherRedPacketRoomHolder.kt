/*
 * Shows a room's image and name and keeps the red packet icon shaking. bindData fills the views
 * and restarts the shake. The adapter calls resumeAnimation and stopAnimation as the row attaches,
 * detaches or is recycled.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui.adapter.holder

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.OtherRedPacketRoomModel
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView

class OtherRedPacketRoomHolder(itemView: View) : BaseRecycleViewHolder<OtherRedPacketRoomModel>(itemView) {
    /**
     * Keeps the latest animator so that a rebind or stop can cancel it; it is null until the first
     * bind with a non-null model.
     */
    private var shakeAnimator: ObjectAnimator? = null

    override fun bindData(model: OtherRedPacketRoomModel?, position: Int) {
        if (model != null) {
            itemView.findViewById<AutoScaleDraweeView>(R.id.iv_icon).setImageURI(model.image)
            itemView.findViewById<TextView>(R.id.tv_desc).setText(model.name)

            val ivRedPacket = itemView.findViewById<ImageView>(R.id.iv_red_packet)
            startShake(ivRedPacket)
        }
    }

    // Endless damped left-right rotation of the red packet icon.
    private fun startShake(target: View) {
        // Cancelling first keeps a single animator per holder when the row is rebound.
        shakeAnimator?.cancel()
        // Keyframes are in degrees and end on two zeros, so each 900 ms cycle finishes level and
        // holds still for one interval before repeating.
        shakeAnimator = ObjectAnimator.ofFloat(
            target,
            "rotation",
            8f,
            -8f,
            5f,
            -5f,
            2f,
            -2f,
            0f,
            0f
        )
        shakeAnimator?.duration = 900
        shakeAnimator?.repeatCount = ObjectAnimator.INFINITE
        shakeAnimator?.start()
    }

    fun resumeAnimation() {
        // Only an existing, stopped animator is restarted, and start() replays it from the first
        // keyframe rather than continuing.
        if (shakeAnimator != null && shakeAnimator?.isRunning == false) {
            shakeAnimator?.start()
        }
    }

    fun stopAnimation() {
        shakeAnimator?.cancel()
    }
}
