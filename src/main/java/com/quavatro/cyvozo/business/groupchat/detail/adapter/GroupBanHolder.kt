/*
 * Renders one muted member in the ban list: portrait, name, gender icon, rank medal, how long the
 * mute lasts, and a cancel button. GroupBanListAdapter creates it and passes its cancel callback
 * into bindData on every bind.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupChatBanMemberBean
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView
import com.quavatro.cyvozo.common.util.UserViewUtils

import kotlin.math.floor

class GroupBanHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun createHolder(parent: ViewGroup): GroupBanHolder {
            return GroupBanHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_item_group_chat_ban, parent, false)
            )
        }
    }

    fun bindData(data: GroupChatBanMemberBean, cancelEvent: (mid: Int) -> Unit) {
        itemView.findViewById<UserHeadView>(R.id.group_chat_ban_user_head)
            .setPortraitUrl(data.portrait)
        itemView.findViewById<TextView>(R.id.user_name).text = data.nick
        itemView.findViewById<ImageView>(R.id.user_gender)
            .setImageResource(if (data.gender == 0) R.drawable.global_icon_female else R.drawable.global_icon_male)
        // Level and gender are both handed to UserViewUtils for the medal.
        UserViewUtils.loadRankLevelIcon(
            itemView.findViewById<ImageView>(R.id.user_level_medal),
            data.level,
            data.gender
        )
        //禁言时间展示
        if (data.forbidTime < 0) {
            itemView.findViewById<TextView>(R.id.group_chat_ban_duration_tips).text = "已永久禁言"
        } else {
            // A negative forbidTime shows the permanent text. Otherwise the value is divided by 60
            // and floored, so 150 shows 2 minutes, and anything under 60, including 0, shows 0.
            val minutes = floor(data.forbidTime / 60f).toInt()
            itemView.findViewById<TextView>(R.id.group_chat_ban_duration_tips).text = "已禁言${minutes}分钟"
        }
        // The button reports only the member id; removing the row is left to whoever owns the
        // callback.
        itemView.findViewById<TextView>(R.id.group_chat_ban_button).setOnClickListener {
            cancelEvent.invoke(data.id)
        }
    }

}
