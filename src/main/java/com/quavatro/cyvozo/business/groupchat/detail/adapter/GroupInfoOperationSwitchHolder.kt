/*
 * Binds a switch row in the group info list. When the model is a GroupSwitchItemModel, bindModel
 * shows its name and selected state and sends each tap on the toggle to toggleEvent, passing the
 * toggle's state after the tap. Any other model leaves the row untouched; create inflates the row
 * without attaching it to the parent.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupItemModel
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupSwitchItemModel

/**
 * @ClassName GroupInfoOperationSwitchHolder
 * @Description 开关操作选项
 */
class GroupInfoOperationSwitchHolder(itemView: View) : GroupInfoOperationBaseHolder(itemView) {

    override fun bindModel(model: GroupItemModel) {
        (model as? GroupSwitchItemModel)?.let { info ->
            itemView.findViewById<TextView>(R.id.switch_name).text = info.name
            // The checked state is set from code before the listener is attached, and setting it
            // from code does not fire an OnClickListener, so rebinding never reports a toggle.
            itemView.findViewById<ToggleButton>(R.id.toggle_button).isChecked = info.selected
            itemView.findViewById<ToggleButton>(R.id.toggle_button).setOnClickListener {
                info.toggleEvent(itemView.findViewById<ToggleButton>(R.id.toggle_button).isChecked)
            }
        }
    }

    companion object SwitchHolderFactory {
        fun create(parent: ViewGroup): GroupInfoOperationSwitchHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_group_info_operation_switch, parent, false)
            return GroupInfoOperationSwitchHolder(itemView)
        }
    }
}
