/*
 * Renders each banner page as a user card with portrait, display name, description and a
 * greet/chat toggle, and sends a show event each time a page is bound. The banner library inflates
 * item_mx_banner_view, createViewHolder wraps the view in MXBannerHolder, and onBind hands each
 * item to bind. Tapping the greet area either opens the chat dialog at once for a replied item, or
 * sends an invite and flips the item to replied. The tracking calls read the room and show ids
 * from ClubManagerInstance when each event happens.
 */
package com.quavatro.cyvozo.business.room.ui.adapter

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.RoomTrackHelper
import com.quavatro.cyvozo.business.room.model.MxNetManager
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFindNewScreenUserShow
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class MXBannerAdapter : BaseBannerAdapter<MxDataModel.MxInfo, MXBannerAdapter.MXBannerHolder>() {

    class MXBannerHolder(itemView: View) : BaseViewHolder<MxDataModel.MxInfo>(itemView) {
        fun bind(info: MxDataModel.MxInfo?, position: Int, count: Int) {
            val imgHead: AutoScaleDraweeView = itemView.findViewById(R.id.head)
            imgHead.setImageURI(info?.user?.portrait)

            itemView.findViewById<TextView>(R.id.nickName).text =
                    UserViewUtils.getDisplayName(info?.user?.nick ?: "", info?.user?.id ?: 0)

            // A null or empty description falls back to a fixed text.
            itemView.findViewById<TextView>(R.id.userDesc).text = if (info?.user?.description.isNullOrEmpty()) "喜欢我就点点关注吧～" else info?.user?.description

            // Only one of the two buttons is visible at a time, and a null has_reply counts as not
            // replied.
            itemView.findViewById<TextView>(R.id.greetButton).visibility = if (info?.has_reply == true) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.chatButton).visibility = if (info?.has_reply == true) View.VISIBLE else View.GONE

            // Each bind replaces the listener, so a tap always acts on the info from the latest
            // bind.
            itemView.findViewById<FrameLayout>(R.id.greetLayout).setOnClickListener {
                if (info?.has_reply == true) {
                    openProfile(info)
                    RoomTrackHelper.trackFindNewChatClick("live_screen", "chat",
                            "${info.user.id}", ClubManagerInstance.getInstance().currentRoomId, ClubManagerInstance.getInstance().showId)
                } else {
                    // The invite is sent, but the chat opens only after it succeeds. has_reply and
                    // the buttons change right away without waiting for the result, so a later
                    // rebind shows the chat state even if the request fails.
                    follow(info?.user, info)
                    info?.has_reply = true
                    itemView.findViewById<TextView>(R.id.chatButton).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.greetButton).visibility = View.GONE
                    RoomTrackHelper.trackFindNewChatClick("live_screen", "priv_chat",
                            "${info!!.user.id}", ClubManagerInstance.getInstance().currentRoomId, ClubManagerInstance.getInstance().showId)
                }
            }

            // Rebinding the same page sends this event again. With a null info or user, the
            // template writes the text "null" into obj_uid.
            TrackFindNewScreenUserShow().apply {
                obj_uid = "${info?.user?.id}"
                live_id = ClubManagerInstance.getInstance().currentRoomId
                show_id = ClubManagerInstance.getInstance().showId
            }.let { Trackers.getInstance().sendTrackData(it) }
        }

        /**
         * A null user sends nothing. The result is observed on the main thread because openProfile
         * works with the Activity and its views.
         */
        private fun follow(user: UserModel?, info: MxDataModel.MxInfo?) {
            user?.let {
               // Opens the chat once the request reports success
               MxNetManager.sendInvite(user.id).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                       .subscribe({ result ->
                           if (result == true) openProfile(info)
                       })
            }
        }

        /**
         * Does nothing for a missing user, for the signed-in user's own id, or when the view's
         * context is not an Activity.
         */
        private fun openProfile(info: MxDataModel.MxInfo?) {
            if (info?.user != null && info.user.id != UserManager.ins().uid) {
                (itemView.context as? Activity)?.let {
                    DMGT.openChatDialog(it, info.user, 1, false, "mess_list", "newlist", "")
                }
            }
        }
    }


    override fun onBind(holder: MXBannerHolder?, info: MxDataModel.MxInfo?, position: Int, count: Int) {
        holder?.bind(info, position, count)
    }

    override fun getLayoutId(viewType: Int) = R.layout.item_mx_banner_view



    /**
     * A null view gives a null holder.
     */
    override fun createViewHolder(view: View?, viewType: Int) = view?.let { MXBannerHolder(it) }

}
