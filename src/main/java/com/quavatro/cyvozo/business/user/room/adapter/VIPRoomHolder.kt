/*
 * Binds one live item to a VIP room row and sets what a click on the row does. An item with no
 * liveId shows a placeholder for the user's own room. Otherwise the row shows the portrait, name,
 * ID, the formatted contribution and activity values, and an optional VIP badge. A click opens the
 * user's own room when the creator is the current user, and otherwise enters the room by liveId.
 * Each bind sets the group and label visibility and the click listener again, because a recycled
 * holder keeps whatever the previous item set.
 */
package com.quavatro.cyvozo.business.user.room.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.user.live.RoomCreateHelper
import com.quavatro.cyvozo.business.user.room.data.LiveItem
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.user.UserManager

import java.math.RoundingMode
import java.text.DecimalFormat

class VIPRoomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object factory {
        fun create(parent: ViewGroup): VIPRoomHolder = VIPRoomHolder(LayoutInflater.from(parent.context).inflate(R.layout.room_vip_list_item, parent, false))
    }

    fun bind(item: LiveItem) {
        val liveId = item.liveId
        if (liveId.isNullOrEmpty()) {//liveId为空时认为该位置为自己的房间，点击时前往对自己房间的操作

            itemView.findViewById<Group>(R.id.content_group).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.no_room_label).visibility = View.VISIBLE
            itemView.findViewById<AutoScaleDraweeView>(R.id.creator_portrait).setActualImageResource(R.drawable.ic_room_default_portrait)
            itemView.setOnClickListener {
                // The handler returns early whenever ClickUtils.isFastClick reports a quick repeat
                // tap.
                if (ClickUtils.isFastClick(it)) return@setOnClickListener
                RoomCreateHelper.newInstance(itemView.context).openRoom(-1, FromRegistry.my, "my", true, "my")
            }

        } else {

            itemView.findViewById<Group>(R.id.content_group).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.no_room_label).visibility = View.GONE
            itemView.findViewById<AutoScaleDraweeView>(R.id.creator_portrait).setImageURI(item.creator?.portraitUrl)
            itemView.findViewById<TextView>(R.id.room_name).text = item.liveName
            // The row shows showId to the user, while liveId is used only to enter the room.
            itemView.findViewById<TextView>(R.id.live_id).text = "ID:${item.showId}"
            itemView.findViewById<TextView>(R.id.contribution_value).text = "贡献值:${formatValue(item.contributionValue)}"
            itemView.findViewById<TextView>(R.id.active_value).text = "活跃值:${formatValue(item.activeValue)}"

            itemView.setOnClickListener {
                if (ClickUtils.isFastClick(it)) return@setOnClickListener
                val creator = item.creator
                // The creator's id is compared with the logged-in user's id; a null creator falls
                // through to entering the room by liveId.
                if (creator != null && creator.id == UserManager.ins().userId) {
                    RoomCreateHelper.newInstance(itemView.context).openRoom(-1, FromRegistry.my, "my", true, "my")
                    return@setOnClickListener
                }
                DMGT.enterRoomById(itemView.context, item.liveId, FromRegistry.vipRoom)
            }

            val res = getVipIconRes(item.vipLevel)
            // getVipIconRes returns 0 for levels outside 1 to 7, and that hides the badge.
            if (res > 0) {
                itemView.findViewById<ImageView>(R.id.vip_mask).setImageResource(res)
                itemView.findViewById<ImageView>(R.id.vip_mask).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.vip_mask).visibility = View.GONE
            }
        }
    }

    /**
     * Values up to 999999 are shown as-is. Larger values are divided by 10000, keep one decimal
     * and get a "w" suffix. For example, 1234567 becomes "123.4w".
     */
    private fun formatValue(value: Int): String {
        // The cut is at 999999, so 1000000 is the smallest value shown in w form, as "100.0w".
        if (value > 999999) {
            val df = DecimalFormat("#.0")
            // DOWN truncates, so 1999999 shows "199.9w", never rounding up to "200.0w".
            df.roundingMode = RoundingMode.DOWN
            return "${df.format(value.toDouble() / 10000)}w"
        }

        return "$value"
    }

    /**
     * Maps VIP levels 1 to 7 to badge drawables; any other level, including 0 and negative values,
     * yields 0.
     */
    private fun getVipIconRes(level: Int): Int {
        return when (level) {
            1 -> R.drawable.room_vip_1
            2 -> R.drawable.room_vip_2
            3 -> R.drawable.room_vip_3
            4 -> R.drawable.room_vip_4
            5 -> R.drawable.room_vip_5
            6 -> R.drawable.room_vip_6
            7 -> R.drawable.room_vip_7
            else -> 0
        }
    }
}
