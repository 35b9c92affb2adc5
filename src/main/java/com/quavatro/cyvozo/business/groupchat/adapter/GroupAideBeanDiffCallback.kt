/*
 * Tells DiffUtil how two join-request lists differ. A row is the same request when both group id
 * and joining user id match. Its content is unchanged when portrait, group name, launch time, join
 * status and operator nickname all match.
 */
package com.quavatro.cyvozo.business.groupchat.adapter

import androidx.recyclerview.widget.DiffUtil
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideBean

class GroupAideBeanDiffCallback(
    private val oldList: List<GroupAideBean>,
    private val newList: List<GroupAideBean>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Two requests from the same user to different groups count as separate rows.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].let {
            it.groupId == newList[newItemPosition].groupId &&
                    it.joinUid == newList[newItemPosition].joinUid
        }
    }

    /**
     * joinNick and operatorId are not compared, so a change to only those fields does not rebind
     * the row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].let {
            it.joinPortrait == newList[newItemPosition].joinPortrait &&
                    it.groupName == newList[newItemPosition].groupName &&
                    it.launchTime == newList[newItemPosition].launchTime &&
                    it.joinStatus == newList[newItemPosition].joinStatus &&
                    it.operatorNick == newList[newItemPosition].operatorNick
        }
    }
}
