/*
 * Common holder type for the operation list; the adapter casts to it, and bindModel here binds
 * nothing.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.business.groupchat.detail.model.GroupItemModel

open class GroupInfoOperationBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bindModel(model: GroupItemModel) {}


}
