/*
 * Binds an action row in the group info list. When the model is a GroupActionItemModel, it shows
 * the name and subtitle and routes a tap anywhere on the row to clickEvent. Other model types
 * leave the row as it was, and create inflates the layout against the parent without attaching it.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupActionItemModel
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupItemModel

/**
 * @ClassName GroupInfoOperationalHolder
 * @Description 操作选项
 */
class GroupInfoOperationalHolder(itemView: View): GroupInfoOperationBaseHolder(itemView) {

    override fun bindModel(model: GroupItemModel) {
        (model as? GroupActionItemModel)?.let { info ->
            itemView.findViewById<TextView>(R.id.operational_name).text = info.name
            itemView.findViewById<TextView>(R.id.operational_content_tips).text = info.subtitle
            // The listener is replaced on every bind, so a recycled row only ever calls the
            // clickEvent of the model it last showed.
            itemView.setOnClickListener {
                info.clickEvent()
            }
        }
    }

    companion object OperationalHolderFactory {
        fun create(parent: ViewGroup): GroupInfoOperationalHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_group_info_operation_operational, parent, false)
            return GroupInfoOperationalHolder(itemView)
        }
    }
}
