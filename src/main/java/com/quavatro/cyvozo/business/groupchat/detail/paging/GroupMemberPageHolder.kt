/*
 * Provides the default member row. create inflates the normal member layout, and bind fills in the
 * nickname, gender icon and online indicator from a MemberInfo. The class and bind are open so
 * GroupAdminMemberHolder can supply another layout and label binding, while the adapter treats
 * both as this type.
 */
package com.quavatro.cyvozo.business.groupchat.detail.paging

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo

open class GroupMemberPageHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup): GroupMemberPageHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_group_chat_member_normal, parent, false)
            return GroupMemberPageHolder(itemView)
        }
    }

    open fun bind(item: MemberInfo?) {
        // Paging placeholders arrive as null, and returning early leaves the row as it was.
        item ?: return

        with(itemView) {
            val name = findViewById<TextView>(R.id.user_name)
            name.text = item.nick
            val genderIcon = findViewById<ImageView>(R.id.user_gender)
            // Gender 0 selects the female icon. Any other value, including unknown ones, selects
            // the male icon.
            genderIcon.setImageResource(
                if (item.gender == 0)  R.drawable.global_icon_female
                else R.drawable.global_icon_male
            )
            val onlineIcon = findViewById<View>(R.id.online_icon)
            // Setting isVisible to false makes the view GONE, so an offline member's dot takes no
            // space.
            onlineIcon.isVisible = item.online
        }
    }
}
