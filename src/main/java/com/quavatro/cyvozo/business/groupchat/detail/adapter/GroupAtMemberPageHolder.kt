/*
 * Binds a MemberInfo into the normal member row: name, portrait, gender icon, online dot and a
 * click handler. The class is open so GroupAtAdminMemberHolder can reuse the view-holder plumbing
 * with a different layout.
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

open class GroupAtMemberPageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun createHolder(parent: ViewGroup): GroupAtMemberPageHolder {
            return GroupAtMemberPageHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_item_group_chat_member_normal, parent, false)
            )
        }
    }

    /**
     * A null info returns early and leaves any previous binding in place. Gender 0 maps to the
     * female icon and every other value to the male icon. An offline member has the online icon
     * set to GONE, so it takes no space.
     */
    open fun bindMember(info: MemberInfo?, listener: ((MemberInfo) -> Unit)?) {
        info ?: return
        itemView.findViewById<TextView>(R.id.user_name).text = info.nick
        itemView.findViewById<UserHeadView>(R.id.group_chat_member_user_head)
            .setPortraitUrl(info.portrait)
        itemView.findViewById<ImageView>(R.id.user_gender)
            .setImageResource(if (info.gender == 0) R.drawable.global_icon_female else R.drawable.global_icon_male)
        val flag = info.online
        itemView.findViewById<View>(R.id.online_icon).visibility =
            if (flag) View.VISIBLE else View.GONE
        itemView.setOnClickListener { listener?.invoke(info) }
    }

}
