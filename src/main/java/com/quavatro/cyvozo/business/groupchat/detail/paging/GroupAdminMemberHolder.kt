/*
 * Binds a group member in the management row layout. Besides the name, gender icon and online dot,
 * it always shows a privilege label whose background depends on the member's permission value.
 * GroupMemberPageAdapter creates it for every non-zero view type.
 */
package com.quavatro.cyvozo.business.groupchat.detail.paging

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo

class GroupAdminMemberHolder(itemView: View): GroupMemberPageHolder(itemView) {
    companion object FACTORY {
        /**
         * The row is inflated without attaching it to parent, because RecyclerView attaches rows
         * itself. It is returned as the base type so the adapter can treat both holders alike.
         */
        fun create(parent: ViewGroup): GroupMemberPageHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_group_chat_member_management, parent, false)
            return GroupAdminMemberHolder(itemView)
        }
    }

    /**
     * This replaces the base bind entirely rather than calling super, because this layout also
     * needs its label set. A null item, such as a paging placeholder, leaves the views untouched.
     */
    override fun bind(item: MemberInfo?) {
        item ?: return

        with(itemView) {
            val name = findViewById<TextView>(R.id.user_name)
            name.text = item.nick
            val genderIcon = findViewById<ImageView>(R.id.user_gender)
            genderIcon.setImageResource(
                if (item.gender == 0) R.drawable.global_icon_female
                else R.drawable.global_icon_male
            )
            val onlineIcon = findViewById<View>(R.id.online_icon)
            onlineIcon.isVisible = item.online

            val privilegeLayout = findViewById<View>(R.id.privilege_label_layout)
            privilegeLayout.isVisible = true
            // Permission 3 gets the lord background and 2 the admin background. Any other value
            // keeps whatever background the label already has.
            if (item.permission == 3) {
                findViewById<TextView>(R.id.privilege_label).setBackgroundResource(R.drawable.group_member_lord_label_bg)
            } else if (item.permission == 2) {
                findViewById<TextView>(R.id.privilege_label).setBackgroundResource(R.drawable.group_member_admin_label_bg)
            }
        }
    }
}
