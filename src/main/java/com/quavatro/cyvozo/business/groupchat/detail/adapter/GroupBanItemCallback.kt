/*
 * Tells DiffUtil how two snapshots of the ban list differ. Rows match by id, and a matched row
 * counts as unchanged only when every field the ban row displays is equal.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import androidx.recyclerview.widget.DiffUtil

import com.quavatro.cyvozo.business.groupchat.detail.model.GroupChatBanMemberBean

class GroupBanItemCallback(
    private val oldList: List<GroupChatBanMemberBean>,
    private val newList: List<GroupChatBanMemberBean>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldData = oldList[oldItemPosition]
        val newData = newList[newItemPosition]
        // Repeats the id check, then compares gender, level, nick, portrait and forbidTime. A
        // change in mute time alone is therefore enough to rebind that row.
        return oldData.id == newData.id
                && oldData.gender == newData.gender
                && oldData.level == newData.level
                && oldData.nick == newData.nick
                && oldData.portrait == newData.portrait
                && oldData.forbidTime == newData.forbidTime
    }
}
