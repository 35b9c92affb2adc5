/*
 * Binds one invitable-friend row. It fills in the avatar, nickname and level medal from the
 * model's info, shows a check mark when the model is selected, and dims the row when the model is
 * already invited. create inflates the row layout without attaching it to the parent. bind runs on
 * every reuse of the holder, so each view state it touches is set on both branches. A tap goes
 * back through the callback with the model captured at bind time.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.detail.model.InviteModel
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView

class FriendAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): FriendAdapterHolder {
            return FriendAdapterHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_item_group_invite_friend_list, parent, false)
            )
        }
    }

    fun bind(item: InviteModel, onSelected: (InviteModel) -> Unit) {
        val data = item.info
        // A new listener replaces the one from the previous bind, so a recycled row reports the
        // model it shows now.
        itemView.setOnClickListener(ClickListener(onSelected, item))
        itemView.findViewById<AutoScaleDraweeView>(R.id.user_portrait).setImageURI(data.portrait)
        val user_info_layout = itemView.findViewById<View>(R.id.user_info_layout)
        user_info_layout.findViewById<TextView>(R.id.user_name).text = data.nick
        UserViewUtils.loadRankLevelIcon(
            itemView.findViewById<ImageView>(R.id.user_level_medal),
            data.level,
            data.gender
        )
        if (item.selected) {
            itemView.findViewById<ImageView>(R.id.select_icon)
                .setImageResource(R.drawable.icon_group_friend_invite_selected)
        } else {
            // Resource id 0 leaves the icon empty, which clears a check mark left over from an
            // earlier bind of this holder.
            itemView.findViewById<ImageView>(R.id.select_icon)
                .setImageResource(0)
        }

        if (item.invited) {
            // Every part of an invited row drops to half opacity. The else branch restores 1f, so
            // a recycled row that used to be invited does not stay dimmed.
            itemView.findViewById<ImageView>(R.id.select_icon).alpha = 0.5f
            itemView.findViewById<View>(R.id.user_info_layout).alpha = 0.5f
            itemView.findViewById<AutoScaleDraweeView>(R.id.user_portrait).alpha = 0.5f
            itemView.findViewById<ImageView>(R.id.user_gender).findViewById<ImageView>(R.id.user_gender).alpha = 0.5f
            itemView.findViewById<ImageView>(R.id.user_level_medal).alpha = 0.5f
        } else {
            itemView.findViewById<ImageView>(R.id.select_icon).alpha = 1f
            itemView.findViewById<View>(R.id.user_info_layout).alpha = 1f
            itemView.findViewById<AutoScaleDraweeView>(R.id.user_portrait).alpha = 1f
            itemView.findViewById<ImageView>(R.id.user_gender).alpha = 1f
            itemView.findViewById<ImageView>(R.id.user_level_medal).alpha = 1f
        }
    }

    private class ClickListener(
        private val onSelected: (InviteModel) -> Unit,
        private val model: InviteModel
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            onSelected(model)
        }

    }
}
