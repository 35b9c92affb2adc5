/*
 * Draws one member row from a MemberInfo: name, portrait, gender icon, online dot and rank medal.
 * Taps and long presses go to callbacks passed in on each bind. The class and bind are open so
 * subclasses can change the binding, and create inflates the normal member layout.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView
import com.quavatro.cyvozo.common.util.UserViewUtils

// 群成员列表项
open class GroupMemberPageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(
        info: MemberInfo?,
        clickListener: ((MemberInfo) -> Unit)?,
        longClickListener: ((MemberInfo) -> Unit)?
    ) {
        // A null model leaves the row unchanged, including any listeners from an earlier bind.
        if (info == null) return
        itemView.findViewById<TextView>(R.id.user_name).text = info.nick
        itemView.findViewById<UserHeadView>(R.id.group_chat_member_user_head)
            .setPortraitUrl(info.portrait)
        itemView.findViewById<ImageView>(R.id.user_gender)
            .setImageResource(if (info.gender == 0) R.drawable.global_icon_female else R.drawable.global_icon_male)
        itemView.findViewById<View>(R.id.online_icon).visibility =
            if (info.online) View.VISIBLE else View.GONE
        UserViewUtils.loadRankLevelIcon(
            itemView.findViewById(R.id.user_level_medal),
            info.level,
            info.gender
        )
        // 点击事件
        itemView.setOnClickListener {
            clickListener?.invoke(info)
        }
        // 长按事件
        itemView.setOnLongClickListener {
            longClickListener?.invoke(info)
            // Returning true consumes the long press, so a tap is not reported as well.
            true
        }
    }

    companion object MemberPageHolderFactory {
        fun create(parent: ViewGroup): GroupMemberPageHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_group_chat_member_normal, parent, false)
            return GroupMemberPageHolder(itemView)
        }
    }
}
