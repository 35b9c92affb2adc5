/*
 * Renders the add-member entry of the member preview list. A tap calls the model's clickEvent with
 * null rather than a member, and bind tints the small icon with a fixed color filter. create
 * inflates the invite layout without attaching it to the parent.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupSimpleMemberItemModel

/**
 * @ClassName SimpleMemberAddHolder
 * @Description 添加成员
 */
class SimpleMemberAddHolder(itemView: View) : SimpleMemberBaseHolder(itemView) {
    fun bind(info: GroupSimpleMemberItemModel) {
        itemView.setOnClickListener { info.clickEvent(null) }
        itemView.findViewById<ImageView>(R.id.group_member_add_small_icon)
            .setColorFilter(Color.parseColor("#979797"))
    }

    companion object SimpleMemberAddHolderFactory {
        fun create(parent: ViewGroup): SimpleMemberAddHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_group_info_simple_member_invite, parent, false)
            return SimpleMemberAddHolder(itemView)
        }
    }
}
