/*
 * Renders one group member row with the management layout for members whose view type is not 0. It
 * fills the same name, portrait, gender and online fields as the base holder and adds a privilege
 * badge on top. GroupAtMemberPageAdapter creates it through createHolder and calls bindMember on
 * every bind.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView

class GroupAtAdminMemberHolder(itemView: View) : GroupAtMemberPageHolder(itemView) {
    companion object {
        fun createHolder(parent: ViewGroup): GroupAtMemberPageHolder {
            return GroupAtAdminMemberHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_item_group_chat_member_management, parent, false)
            )
        }
    }

    /**
     * Redoes all of the base holder's field binding instead of calling super, then adds the badge.
     * A null info returns before anything is set, including the click listener.
     */
    override fun bindMember(info: MemberInfo?, listener: ((MemberInfo) -> Unit)?) {
        info ?: return
        itemView.findViewById<TextView>(R.id.user_name).text = info.nick
        itemView.findViewById<UserHeadView>(R.id.group_chat_member_user_head).setPortraitUrl(info.portrait)
        itemView.findViewById<ImageView>(R.id.user_gender).setImageResource(if (info.gender == 0) R.drawable.global_icon_female else R.drawable.global_icon_male)
        val flag = info.online
        itemView.findViewById<View>(R.id.online_icon).visibility =
            if (flag) View.VISIBLE else View.GONE
        val label = itemView.findViewById<View>(R.id.privilege_label_layout)
        // The badge is shown on every bound row. Permission 3 gets the lord background and
        // permission 2 the admin background, each with its own label text.
        label.visibility = View.VISIBLE
        if (info.permission == 3) {
            itemView.findViewById<TextView>(R.id.privilege_label)
                .setBackgroundResource(R.drawable.group_member_lord_label_bg)
            itemView.findViewById<TextView>(R.id.privilege_label).text = "群主"
        } else {
            if (info.permission == 2) {
                itemView.findViewById<TextView>(R.id.privilege_label)
                    .setBackgroundResource(R.drawable.group_member_admin_label_bg)
                itemView.findViewById<TextView>(R.id.privilege_label).text = "管理员"
            }
        }
        itemView.setOnClickListener { listener?.invoke(info) }
    }

}
