/*
 * Binds one ranking entry into the shared gift_contributor_item row. bindData works in three
 * stages. First, it sizes the row and avatar and sets the background, frame and name colour from
 * the view type and position. Second, it fills in user details, or an empty-seat placeholder when
 * there is no ranked user. Last, it attaches a click listener that opens a chat with that user.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.util.dp
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.vip.RoomVipManager
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributionRankModel

class GiftContributorHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * position is the adapter position. It selects the podium style and also becomes the displayed
     * rank, so position 4 shows "5".
     */
    fun bindData(position: Int, model: GiftContributionRankModel) {
        val itemLayoutParam = itemView.layoutParams
        val avatarParam =
            itemView.findViewById<AutoScaleDraweeView>(R.id.user_portrait)
        // This cast requires the avatar's direct parent in the layout to be a ConstraintLayout, or
        // binding throws ClassCastException. Both parameter objects are changed in place rather
        // than reassigned.
        val params = avatarParam.layoutParams as ConstraintLayout.LayoutParams
        // The adapter gives TYPE_01 only to positions 0..2, so the inner when below covers every
        // podium row.
        when (itemViewType) {
            TYPE_01 -> {
                // Podium rows hide the numeric rank and divider and show their rank with a
                // background and a frame image instead.
                itemView.findViewById<TextView>(R.id.ranking).visibility = View.GONE
                itemView.findViewById<View>(R.id.bottom_line).visibility = View.GONE
                when (position) {
                    // First place gets a 90dp row and a 52dp avatar, compared with 75dp and 42dp
                    // for second and third place.
                    0 -> {
                        itemLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
                        itemLayoutParam.height = 90.dp()

                        params.width = 52.dp()
                        params.height = 52.dp()
                        params.marginStart = 20.dp()
                        itemView.setBackgroundResource(R.drawable.contribution_bg_first)
                        // The frame is slightly wider than the avatar (54dp against 52dp) and
                        // taller, so it can surround it.
                        itemView.findViewById<ImageView>(R.id.ranking_rim).apply {
                            layoutParams.apply {
                                width = 54.dp()
                                height = 68.dp()
                            }
                            setImageResource(R.drawable.gift_new_contributor_golden_frame)
                            // This call is inside the frame's apply block but targets the name
                            // TextView through itemView, so the apply receiver does not affect it.
                            itemView.findViewById<TextView>(R.id.user_name)
                                .setTextColor(Color.parseColor("#FFA74E4E"))
                        }
                    }
                    1 -> {
                        itemLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
                        itemLayoutParam.height = 75.dp()

                        params.width = 42.dp()
                        params.height = 42.dp()
                        params.marginStart = 20.dp()
                        itemView.setBackgroundResource(R.drawable.contribution_bg_second)
                        itemView.findViewById<ImageView>(R.id.ranking_rim).apply {
                            layoutParams.apply {
                                width = 43.dp()
                                height = 54.dp()
                            }
                            setImageResource(R.drawable.gift_new_contributor_silvery_frame)
                            itemView.findViewById<TextView>(R.id.user_name)
                                .setTextColor(Color.parseColor("#FF4A5FA0"))
                        }
                    }
                    2 -> {
                        itemLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
                        itemLayoutParam.height = 75.dp()

                        params.width = 42.dp()
                        params.height = 42.dp()
                        params.marginStart = 20.dp()
                        itemView.setBackgroundResource(R.drawable.contribution_bg_third)
                        itemView.findViewById<ImageView>(R.id.ranking_rim).apply {
                            layoutParams.apply {
                                width = 43.dp()
                                height = 54.dp()
                            }
                            setImageResource(R.drawable.gift_new_contributor_copper_frame)
                            itemView.findViewById<TextView>(R.id.user_name)
                                .setTextColor(Color.parseColor("#FFA66A3B"))
                        }
                    }
                }
            }
            // Ordinary rows show the rank number and divider and use a 35dp avatar with a 39dp
            // start margin. Background and frame are left untouched here because these holders are
            // pooled separately from podium holders.
            TYPE_02 -> {
                itemView.findViewById<TextView>(R.id.ranking).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE

                itemLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
                itemLayoutParam.height = 75.dp()

                params.width = 35.dp()
                params.height = 35.dp()
                params.marginStart = 39.dp()
            }
        }

        // A uid of -1 or a missing userModel marks an unfilled seat. The seat gets the placeholder
        // avatar, hidden VIP, medal and heart views, and a fixed name text.
        if (model.uid == -1 || model.userModel == null) {
            itemView.findViewById<AutoScaleDraweeView>(R.id.user_portrait)
                .setActualImageResource(R.drawable.user_avatar_circle_place_holder)
            itemView.findViewById<ImageView>(R.id.user_vip_level).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.user_level_medal).visibility = View.GONE
            itemView.findViewById<androidx.constraintlayout.widget.Group>(R.id.heart_group).visibility =
                View.GONE
            itemView.findViewById<TextView>(R.id.user_name).text = "虚位以待"
        } else {
            // This copies the property into a local for smart casting. The check above has already
            // excluded null on this branch.
            val userModel = model.userModel ?: return
            itemView.findViewById<ImageView>(R.id.user_vip_level).visibility = View.VISIBLE
            itemView.findViewById<androidx.constraintlayout.widget.Group>(R.id.heart_group).visibility =
                View.VISIBLE
            itemView.findViewById<TextView>(R.id.ranking).text = "${(position + 1)}"

            // A null result means the VIP level has no large badge. The icon made visible just
            // above is then hidden again.
            val vipResId: Int? = RoomVipManager.mapLevelToBigRes(userModel.vipLevel)
            if (vipResId != null) {
                itemView.findViewById<ImageView>(R.id.user_vip_level).setImageResource(vipResId)
            } else {
                itemView.findViewById<ImageView>(R.id.user_vip_level).visibility = View.GONE
            }

            // A stealthValue of 1 replaces the avatar with a generic image and hides the medals.
            // The name is still shown.
            val isMystery = userModel.stealthValue == 1
            itemView.findViewById<AutoScaleDraweeView>(R.id.user_portrait).apply {
                if (isMystery) {
                    setActualImageResource(R.drawable.gift_contributor_mystery_portrait)
                } else {
                    setImageURI(userModel.portrait)
                }
            }
            itemView.findViewById<TextView>(R.id.user_name).text =
                UserViewUtils.getDisplayName(userModel.nick, userModel.id)
            if (!isMystery) {
                itemView.findViewById<LinearLayout>(R.id.user_level_medal).visibility = View.VISIBLE
                UserViewUtils.showVerifyIcons(
                    userModel.selectedVerifyList,
                    itemView.findViewById(R.id.user_level_medal),
                    userModel.level,
                    userModel.gender,
                    15
                )
            } else {
                itemView.findViewById<LinearLayout>(R.id.user_level_medal).visibility = View.GONE
            }
            // Gender 1 gets the blue heart, and any other value gets the red one.
            if (userModel.gender == 1) {
                itemView.findViewById<ImageView>(R.id.heart_icon)
                    .setImageResource(R.drawable.contribution_heart_blue)
            } else {
                itemView.findViewById<ImageView>(R.id.heart_icon)
                    .setImageResource(R.drawable.contribution_heart_red)
            }
            itemView.findViewById<TextView>(R.id.heart_number).text =
                formatContribution(model.contribution)
        }

        // A new listener is created on each bind and captures the current model, so a recycled row
        // opens the user it now shows.
        itemView.setOnClickListener(ContributorClickListener(model))
    }

    /**
     * Contribution counts above 9999 are shown in units of 10000 with one decimal, using the
     * default locale. For example, 12345 gives "1.2w", 9999 stays "9999", and 10,000,000 or more
     * gives "999.9w+". 9,999,999 rounds to "1000.0w".
     */
    private fun formatContribution(count: Int): String =
        when {
            count >= 10000000 -> "999.9w+"
            count > 9999 -> "%.1fw".format(count / 10000.0)
            else -> "$count"
        }

    /**
     * The listener does nothing for an unfilled seat, a missing user, or any stealthValue other
     * than 0. Otherwise it opens an IM chat with the user's id and passes "room" as the last
     * argument.
     */
    private class ContributorClickListener(private val model: GiftContributionRankModel) :
        View.OnClickListener {
        override fun onClick(v: View) {
            if (model.uid == -1) {
                return
            }
            val userModel = model.userModel
            if (userModel == null || userModel.stealthValue != 0) {
                return
            }
            DMGT.openIMChatContacts(v.context, userModel.id, "room")
        }
    }

    companion object {
        /**
         * These values are the view types returned by the adapter's getItemViewType.
         */
        const val TYPE_01 = 0 //0-2贡献榜前三的不同样式
        const val TYPE_02 = 1 //其余样式

        fun create(parent: ViewGroup): GiftContributorHolder {
            // attachToRoot is false because RecyclerView attaches rows itself. Passing parent lets
            // the XML layout parameters be created for it.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.gift_contributor_item, parent, false)
            return GiftContributorHolder(view)
        }
    }

}
