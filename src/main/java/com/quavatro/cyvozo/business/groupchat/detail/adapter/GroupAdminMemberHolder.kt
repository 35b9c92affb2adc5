/*
 * Renders one row of the group management member list: name, portrait, gender icon, online dot,
 * level medal and a privilege label. Taps and long presses are reported to optional callbacks.
 * create returns the base GroupMemberPageHolder type, so callers can mix this holder with others
 * of that type. Listeners are rebuilt on each bind with the member captured, so a recycled row
 * reports the member it currently shows.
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
import com.quavatro.cyvozo.common.util.UserViewUtils

class GroupAdminMemberHolder(itemView: View) : GroupMemberPageHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): GroupMemberPageHolder {
            return GroupAdminMemberHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.recycler_item_group_chat_member_management,
                        parent,
                        false
                    )
            )
        }
    }


    override fun bind(
        data: MemberInfo?,
        onItemClick: ((MemberInfo) -> Unit)?,
        onItemLongClick: ((MemberInfo) -> Unit)?
    ) {
        // A null member returns before anything is set, so the row keeps the views and listeners
        // from its earlier bind.
        val member = data ?: return
        itemView.findViewById<TextView>(R.id.user_name).setText(member.nick)
        itemView.findViewById<UserHeadView>(R.id.group_chat_member_user_head)
            .setPortraitUrl(member.portrait)
        itemView.findViewById<ImageView>(R.id.user_gender)
            .setImageResource(if (member.gender == 0) R.drawable.global_icon_female else R.drawable.global_icon_male)
        itemView.findViewById<View>(R.id.online_icon)
            .setVisibility(if (member.online) View.VISIBLE else View.GONE)
        UserViewUtils.loadRankLevelIcon(
            itemView.findViewById<ImageView>(R.id.user_level_medal),
            member.level,
            member.gender
        )

        itemView.findViewById<View>(R.id.privilege_label_layout).visibility = View.VISIBLE
        when (member.permission) {
            3 -> {
                itemView.findViewById<TextView>(R.id.privilege_label)
                    .setBackgroundResource(R.drawable.group_member_lord_label_bg)
                itemView.findViewById<TextView>(R.id.privilege_label).setText("群主")
            }

            2 -> {
                itemView.findViewById<TextView>(R.id.privilege_label)
                    .setBackgroundResource(R.drawable.group_member_admin_label_bg)
                itemView.findViewById<TextView>(R.id.privilege_label).setText("管理员")
            }
        }

        itemView.setOnClickListener(ItemClickListener(onItemClick, member))
        itemView.setOnLongClickListener(ItemLongClickListener(onItemLongClick, member))
    }

    private class ItemClickListener(
        private val listener: ((MemberInfo) -> Unit)?,
        private val info: MemberInfo
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            listener?.invoke(info)
        }
    }

    private class ItemLongClickListener(
        private val listener: ((MemberInfo) -> Unit)?,
        private val info: MemberInfo
    ) :
        View.OnLongClickListener {
        /**
         * Returning true consumes the long press, so no ordinary click follows it, even when no
         * long-click callback was given.
         */
        override fun onLongClick(v: View?): Boolean {
            listener?.invoke(info)
            return true
        }

    }
}
