/*
 * Tells DiffUtil how two MemberInfo lists differ: rows match by id, and a matched row counts as
 * unchanged only when permission, nick, portrait, online and gender are all equal.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import androidx.recyclerview.widget.DiffUtil

import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo

class GroupMemberDiffCallback(
    private val oldList: List<MemberInfo>,
    private val newList: List<MemberInfo>
) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // 通过唯一 ID 比较两个 Item 是否为同一个 Item
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // 比较数据内容是否改变
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // level is not compared, so a member whose only change is level keeps the row as last
        // drawn.
        return oldItem.id == newItem.id && oldItem.permission == newItem.permission
                && oldItem.nick == newItem.nick && oldItem.portrait == newItem.portrait
                && oldItem.online == newItem.online && oldItem.gender == newItem.gender
    }
}
