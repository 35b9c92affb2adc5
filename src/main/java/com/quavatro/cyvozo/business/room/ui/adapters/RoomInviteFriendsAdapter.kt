/*
 * Lists users who can be invited into the current room, one row each with portrait, display name,
 * gender and level icons, uid and an invite button. createItemHolder inflates
 * item_room_invite_friends into a RoomInviteFriendsHolder, and onBindViewHolder passes each holder
 * the item at its position. The holder keeps the bound user's id in a field. Its invite click is
 * wired once at construction and reads that field, then sends the invite through the activity's
 * RoomInviteUserViewModel and reports the click.
 */
package com.quavatro.cyvozo.business.room.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quavatro.cyvozo.R
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.RoomTrackReporter
import com.quavatro.cyvozo.business.room.viewmodel.RoomInviteUserViewModel
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.user.UserManager

class RoomInviteFriendsAdapter(context : Context) : BaseRecyclerAdapter<UserFollowingOrFanModel>(context) {

    /**
     * The cast relies on every holder coming from createItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseRecycleViewHolder<UserFollowingOrFanModel>).bindData(items?.get(position), position)
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder<UserFollowingOrFanModel>? {
        val view = inflater.inflate(R.layout.item_room_invite_friends, parent, false)
        return RoomInviteFriendsHolder(view)
    }

    class RoomInviteFriendsHolder(itemView: View) : BaseRecycleViewHolder<UserFollowingOrFanModel>(itemView) {
        /**
         * Stays 0 until the first bind. Recycled holders overwrite it on every bind.
         */
        private var uid = 0

        override fun bindData(data: UserFollowingOrFanModel, position: Int) {
            itemView.findViewById<AutoScaleDraweeView>(R.id.head_view).setImageURI(data.user?.portrait)
            itemView.findViewById<TextView>(R.id.tv_user_name).text =
                    UserViewUtils.getDisplayName(data.user.nick, data.user.id)
            UserViewUtils.setGenderIcon(itemView.findViewById<ImageView>(R.id.img_gender), data.user.gender)
            UserViewUtils.loadRankLevelIcon(itemView.findViewById<ImageView>(R.id.img_level), data.user.level, data.user.gender)
            itemView.findViewById<TextView>(R.id.tv_uid).text = ContextUtils.getString(R.string.room_invite_uid, data.user.id)

            uid = data.user.id
        }

        /**
         * The listener is set only once, yet it stays correct after recycling because invite reads
         * uid when the tap happens.
         */
        init {
            itemView.findViewById<TextView>(R.id.tv_invite).setOnClickListener { invite() }
        }

        private fun invite() {
            // A fast repeat click returns before both the invite and the report.
            if (ClickUtils.isFastClick(itemView.findViewById(R.id.tv_invite))) return
            // Scoping to the activity gives every row the same view model instance. If the context
            // is not a FragmentActivity, the cast throws.
            val model = ViewModelProviders.of(getContext() as FragmentActivity).get(RoomInviteUserViewModel::class.java)
            model.inviteFriends(ClubManagerInstance.getInstance().currentRoomId, uid)
            // Reports the room id, the show id, the signed-in user's uid and the invited uid, all
            // as text.
            RoomTrackReporter.reportInviteFriendClick(ClubManagerInstance.getInstance().currentRoomId,
                    ClubManagerInstance.getInstance().showId,
                    "${UserManager.ins().uid}",
                    "$uid")
        }
    }
}
