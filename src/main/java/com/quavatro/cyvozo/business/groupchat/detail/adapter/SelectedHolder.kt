/*
 * Holds one portrait in the selected-invitee list. bind loads the model's portrait URL into the
 * image and makes a tap pass that same model back through the given block. create inflates the
 * item without attaching it to the parent.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.detail.model.InviteModel
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView

// 邀请成员页面 - 已选成员
class SelectedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(model: InviteModel, block: (InviteModel) -> Unit) {
        // The listener is replaced on each bind, so a recycled view reports only its current
        // model.
        itemView.setOnClickListener { block(model) }
        itemView.findViewById<AutoScaleDraweeView>(R.id.user_portrait)
            .setImageURI(model.info.portrait)
    }

    companion object SelectedHolderFactory {
        fun create(parent: ViewGroup): SelectedHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_group_invite_select_list, parent, false)
            return SelectedHolder(itemView)
        }
    }
}
