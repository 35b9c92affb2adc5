/*
 * Binds one followed user into a row of the live follow list, showing the portrait, nickname and a
 * live flag. The adapter picks the view type: the "more" tile shows a mask over the portrait and a
 * fixed label in place of the name, and it opens the follow relationship page. Every other row
 * enters that user's live room. Both branches set the mask, the click listener, the ring image and
 * the flag visibility, so a recycled holder never keeps the look of the other type.
 */
package com.quavatro.cyvozo.business.imchat.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.mechanism.image2.ImageLoader
import com.quavatro.cyvozo.mechanism.route.DMGT

class LiveFollowHolder(itemView: View) : BaseRecycleViewHolder<UserRelationshipEntity.User>(itemView) {

    private val headView: SimpleDraweeView? = findView(R.id.live_follow_item_head) as SimpleDraweeView?
    private val liveFlagView: SimpleDraweeView? = findView(R.id.live_follow_item_live_flag) as SimpleDraweeView?
    private val nameView: TextView? = findView(R.id.live_follow_item_name) as TextView?
    private val maskView: TextView? = findView(R.id.live_follow_item_head_mask) as TextView?
    private val circleView: ImageView? = findView(R.id.live_follow_item_circle) as ImageView?

    override fun bindData(data: UserRelationshipEntity.User?, position: Int) {
        headView?.setImageURI(data?.user?.portrait)
        nameView?.text = data?.user?.nick
        // The flag image is loaded on every bind; the branch below only decides whether it is
        // shown.
        ImageLoader.loadResource(liveFlagView, R.drawable.user_relationship_live, true)

        if (itemViewType == LiveFollowListAdapter.TYPE_MORE) {
            maskView?.apply {
                visibility = View.VISIBLE
                // For this tile the adapter has already replaced the nick with the count of
                // unlisted follows, for example "8".
                text = data?.user?.nick
            }

            nameView?.text = "更多"
            // One shared stateless listener serves every "more" tile, because the click does not
            // depend on the item.
            itemView.setOnClickListener(LiveFollowClickListener)
            circleView?.setImageResource(R.drawable.live_follow_item_circle_more)
            liveFlagView?.visibility = View.INVISIBLE
        } else {
            maskView?.visibility = View.INVISIBLE

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The user id must be non-null when the row is clicked, since the !! assertion
                    // throws otherwise; the room id may be null.
                    DMGT.enterRoomByIdAtPosition(getContext(), data?.liveInfo?.id, FromRegistry.follow, data?.user?.id!!)
                }
            })

            circleView?.setImageResource(R.drawable.live_follow_item_circle)
            liveFlagView?.visibility = View.VISIBLE
        }
    }

    /**
     * Holds no per-item data, so a single instance can be reused across all holders.
     */
    private object LiveFollowClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            DMGT.openUserRelationship(view.context, "live_follow", "follow_type")
        }
    }
}
