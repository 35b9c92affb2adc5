/*
 * Shows a ranked list of MakeFriendLoveModel entries in a RecyclerView, where the first three rows
 * use a larger layout whose sizes and artwork depend on rank. The adapter picks a view type from
 * the position alone and inflates the matching layout through MakeFriendLoveHolder.create. It then
 * passes each item to MakeFriendLoveHolder.bind, which fills the views. An item whose id is 0 is
 * drawn as an empty slot with a placeholder avatar and no value views. Nothing in this class calls
 * a notify method, so whoever changes items must notify the adapter.
 */
package com.quavatro.cyvozo.business.audio.club.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.business.audio.club.view.CountFormatter
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendLoveModel
import com.quavatro.cyvozo.business.room.vip.RoomVipManager
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.font.TypefaceCache

class MakeFriendLoveAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row order is rank order: the item at index 0 is shown as first place, and getItemCount
     * reports this list's size.
     */
    var items: MutableList<MakeFriendLoveModel> = mutableListOf()
    override fun getItemCount(): Int {
        return items.size
    }
    companion object {
        /**
         * These values must stay 0 and 1, because create matches the view type against those
         * literals rather than these constants.
         */
        const val TYPE_TOP_THREE = 0
        const val TYPE_OTHER = 1
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }
    fun createHolder(parent: ViewGroup, viewType: Int): MakeFriendLoveHolder {
        return MakeFriendLoveHolder.create(parent, viewType)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns MakeFriendLoveHolder
        // instances.
        bindHolder(holder as MakeFriendLoveHolder, position)
    }
    fun bindHolder(holder: MakeFriendLoveHolder, position: Int) {
        holder.bind(position, items[position])
    }
    /**
     * The type comes from the position, not the data. Positions 0, 1 and 2 get the top-three
     * layout, and position 3 onward gets the plain row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0, 1, 2 -> TYPE_TOP_THREE
            else -> TYPE_OTHER
        }
    }
    class MakeFriendLoveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The typeface is applied once per holder when it is created, so both layouts must contain
         * a TextView with id loveValueText.
         */
        init {
            val loveValueText = itemView.findViewById<TextView>(R.id.loveValueText)
            loveValueText.typeface = TypefaceCache.getInstance().loadTypeface(itemView.context.assets, "home_komet_pro_heavy_italic.otf")
        }
        companion object {
            fun create(parent: ViewGroup, viewType: Int): MakeFriendLoveHolder {
                // Any view type other than 0 falls back to the plain row layout.
                return MakeFriendLoveHolder(LayoutInflater.from(parent.context).inflate(when (viewType) {
                    0 -> R.layout.item_make_friend_love_top_three
                    1 -> R.layout.item_make_friend_love
                    else -> R.layout.item_make_friend_love
                }, parent, false))
            }
        }
        fun bind(position: Int, data: MakeFriendLoveModel) {
            // The existing LayoutParams objects are changed in place according to rank. First
            // place gets a 75dp row and background with a 42dp avatar. Second place gets a 73dp
            // row, a 63dp background and a 33dp avatar. Third place gets 63dp, 63dp and 33dp. Each
            // rank sets every one of these values, so a recycled top-three holder does not keep
            // another rank's sizes.
            if (itemViewType == TYPE_TOP_THREE) {
                val relativeLayoutParams = itemView.findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams
                val contributionBackgroundLayoutParams = itemView.findViewById<ImageView>(R.id.backgroundView).layoutParams
                val headLayoutParams = itemView.findViewById<AutoScaleDraweeView>(R.id.head).layoutParams
                when (position) {
                    0 -> {
                        relativeLayoutParams.height = DensityUtil.dp2px(itemView.context, 75f)
                        contributionBackgroundLayoutParams.height = DensityUtil.dp2px(itemView.context, 75f)
                        headLayoutParams.width = DensityUtil.dp2px(itemView.context, 42f)
                        headLayoutParams.height = DensityUtil.dp2px(itemView.context, 42f)
                        itemView.findViewById<ImageView>(R.id.backgroundView).setBackgroundResource(R.drawable.contribution_bg_first)
                        itemView.findViewById<ImageView>(R.id.headFrame).setImageResource(R.drawable.contribution_frame_first)
                    }
                    1 -> {
                        relativeLayoutParams.height = DensityUtil.dp2px(itemView.context, 73f)
                        contributionBackgroundLayoutParams.height = DensityUtil.dp2px(itemView.context, 63f)
                        headLayoutParams.width = DensityUtil.dp2px(itemView.context, 33f)
                        headLayoutParams.height = DensityUtil.dp2px(itemView.context, 33f)
                        itemView.findViewById<ImageView>(R.id.backgroundView).setBackgroundResource(R.drawable.contribution_bg_second)
                        itemView.findViewById<ImageView>(R.id.headFrame).setImageResource(R.drawable.contribution_frame_second)
                    }
                    2 -> {
                        relativeLayoutParams.height = DensityUtil.dp2px(itemView.context, 63f)
                        contributionBackgroundLayoutParams.height = DensityUtil.dp2px(itemView.context, 63f)
                        headLayoutParams.width = DensityUtil.dp2px(itemView.context, 33f)
                        headLayoutParams.height = DensityUtil.dp2px(itemView.context, 33f)
                        itemView.findViewById<ImageView>(R.id.backgroundView).setBackgroundResource(R.drawable.contribution_bg_third)
                        itemView.findViewById<ImageView>(R.id.headFrame).setImageResource(R.drawable.contribution_frame_third)
                    }
                }
            } else if (itemViewType == TYPE_OTHER) {
                // Ranks shown to the user start at 1, so position 3 displays "4".
                itemView.findViewById<TextView>(R.id.rank).text = "${position + 1}"
            }
            // An id of 0 marks an unfilled slot. The VIP badge, heart, value and verify icons are
            // hidden, and the avatar falls back to the local placeholder drawable.
            if (data.id == 0) {// 虚位以待
                itemView.findViewById<ImageView>(R.id.vipLevelImg).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.loveValueIcon).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.loveValueText).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.flowLayout).visibility = View.GONE
                itemView.findViewById<AutoScaleDraweeView>(R.id.head).setActualImageResource(R.drawable.user_avatar_circle_place_holder)
                itemView.findViewById<TextView>(R.id.nickName).text = "虚位以待"
            } else {
                // Visibility is set back to VISIBLE explicitly, because a recycled holder may last
                // have shown an empty slot.
                itemView.findViewById<ImageView>(R.id.vipLevelImg).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.loveValueIcon).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.loveValueText).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.flowLayout).visibility = View.VISIBLE
                itemView.findViewById<AutoScaleDraweeView>(R.id.head).setImageURI(data.portrait)
                itemView.findViewById<TextView>(R.id.nickName).text = UserViewUtils.getDisplayName(data.nick, data.id)
                // The verify icons are drawn into flowLayout using the user's level and gender,
                // and the trailing argument is passed as 15.
                UserViewUtils.showVerifyIcons(data.selectedVerifyList, itemView.findViewById(R.id.flowLayout)
                        , data.level, data.gender, 15)
                // A gender of 1 gives the blue heart, and every other value, including unknown
                // ones, gives the red heart.
                val loveIcon = when (data.gender) {
                    1 -> R.drawable.contribution_heart_blue
                    else -> R.drawable.contribution_heart_red
                }
                itemView.findViewById<ImageView>(R.id.loveValueIcon).setImageResource(loveIcon)
                // The raw point count is passed through CountFormatter before display.
                itemView.findViewById<TextView>(R.id.loveValueText).text = CountFormatter.formatCount(data.point)
                // When the VIP level maps to no drawable, the badge is hidden and bind returns
                // early. This is the last step, so no other field is left unset.
                val vipIcon = RoomVipManager.mapLevelToBigRes(data.vipLevel) ?: run {
                    itemView.findViewById<ImageView>(R.id.vipLevelImg).visibility = View.GONE
                    return
                }
                itemView.findViewById<ImageView>(R.id.vipLevelImg).setImageResource(vipIcon)
            }
        }
    }
}
