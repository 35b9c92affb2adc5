/*
 * Inflates and binds one row of the simple group-member list. The factory inflates the row layout
 * into a holder, and bind fills the portrait, name and a role label from the item's member model.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupSimpleMemberItemModel
import kotlinx.android.synthetic.main.recycler_item_group_info_simple_member_list.view.*

/**
 * 简单成员列表item
 */

class SimpleMemberHolder constructor(itemView: View) : SimpleMemberBaseHolder(itemView) {

  fun bind(info: GroupSimpleMemberItemModel, position: Int) {
    // When memberModel is null nothing is set, so a reused holder keeps the previous row's
    // portrait, name and label.
    info.memberModel?.run {
      itemView.user_portrait.setImageURI(portrait)

      // 1 普通成员, 2 管理员, 3 群主
      when (permission) {
        // Permission 1 hides the label but keeps its space. Values other than 1, 2 or 3 match no
        // branch and leave the label as the last bind set it.
        1 -> itemView.privilege_label_layout.visibility =
          View.INVISIBLE

        2 -> {
          itemView.privilege_label_layout.visibility = View.VISIBLE
          itemView.privilege_label_layout.privilege_label.text = "管理员"
          itemView.privilege_label_layout.privilege_label.setBackgroundResource(
            R.drawable
              .group_member_admin_label_bg
          )
        }
        3 -> {
          itemView.privilege_label_layout.visibility = View.VISIBLE
          itemView.privilege_label_layout.privilege_label.text = "群主"
          itemView.privilege_label_layout.privilege_label.setBackgroundResource(
            R.drawable
              .group_member_lord_label_bg
          )
        }
      }

      itemView.member_name.text = nick
    }
  }

  companion object Factory {
    fun create(parent: ViewGroup):
        SimpleMemberHolder {
      val view =
        LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_group_info_simple_member_list,
          parent,
          false)
      return SimpleMemberHolder(view)
    }
  }
}
