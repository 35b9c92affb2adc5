/*
 * Lists user search results in a RecyclerView: UserViewHolder binds each RecommendUserModel row
 * with the avatar and its head frames, the display name, the account number, and the gender and
 * level icons. The adapter's attach, detach and recycle callbacks drive the avatar's dynamic frame
 * animation. It starts when a row enters the window, pauses when the row leaves, and stops when
 * the holder is recycled. A tap opens the user's profile, records a search-result event and saves
 * the keyword given through setKeyword, which is adapter state read at tap time.
 */
package com.quavatro.cyvozo.search.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView
import com.quavatro.cyvozo.business.user.search.model.facade.SearchHistoryManager
import com.quavatro.cyvozo.business.user.search.tracking.SearchTrackers
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.mechanism.route.DMGT

// The keyword given to the constructor is not kept; the one saved on click is set through setKeyword.
class SearchUserAdapter(context: Context?, keyword: String?) :
    BaseRecyclerAdapter<RecommendUserModel>(context) {

    /**
     * Null until setKeyword is called; while it is null, taps still open profiles and are tracked,
     * but no history is saved.
     */
    private var searchKeyword: String? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseRecycleViewHolder<RecommendUserModel>).bindData(this.getItem(position), position)
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder<*> {
        val view = inflater.inflate(R.layout.search_user_item_newhead, parent, false)
        return UserViewHolder(view)
    }

    /**
     * Starts the avatar animation each time a row is attached, including holders that were
     * detached earlier and come back.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? UserViewHolder)?.attachAvatar()
    }

    /**
     * Pauses the animation while the row is off the window; if the holder is then recycled,
     * onViewRecycled stops it.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? UserViewHolder)?.detachAvatar()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? UserViewHolder)?.releaseAvatar()
    }

    fun setKeyword(keyword: String?) {
        this.searchKeyword = keyword
    }

    inner class UserViewHolder(itemView: View) : BaseRecycleViewHolder<RecommendUserModel>(itemView) {
        override fun bindData(item: RecommendUserModel?, position: Int) {
            if (item == null) return
            // A model without a user binds nothing and sets no click listener.
            val user = item.user ?: return
            val userHead = itemView.findViewById<UserHeadView>(R.id.user_portrait)
            userHead.setHeadUrls(user.getPortrait(), user.head_frame_url, user.head_frame_dy_url, user.head_frame_dy_diy_url)
            val tvName = itemView.findViewById<TextView>(R.id.tv_username)
            tvName.text = UserViewUtils.getDisplayName(user.nick, user.id)
            // Caps the name width at 180dp, converted to pixels for the device density.
            tvName.maxWidth = DensityUtil.dip2px(getContext(), 180f)
            val tvTip = itemView.findViewById<TextView>(R.id.txt_tip)
            // good_id follows the label when it is neither null nor empty; otherwise the plain
            // user id is used.
            tvTip.text = "K遇号:" + if (TextUtils.isEmpty(user.good_id)) user.id else user.good_id
            // Visibility is set on every bind, so the tip shows whatever state the reused row was
            // in.
            tvTip.visibility = View.VISIBLE
            val imgGender = itemView.findViewById<ImageView?>(R.id.img_gender)
            UserViewUtils.setGenderIcon(imgGender, user.gender)
            val imgLevel = itemView.findViewById<ImageView?>(R.id.img_level)
            UserViewUtils.loadRankLevelIcon(imgLevel, user.level, user.gender)
            itemView.setOnClickListener(UserClickListener(user, this))
        }

        /**
         * Called from onViewRecycled; the null-safe lookup tolerates a row without user_portrait.
         */
        fun releaseAvatar() {
            itemView.findViewById<UserHeadView?>(R.id.user_portrait)?.stopDyAnimation()
        }

        fun attachAvatar() {
            itemView.findViewById<UserHeadView?>(R.id.user_portrait)?.startDyAnimation()
        }

        fun detachAvatar() {
            itemView.findViewById<UserHeadView?>(R.id.user_portrait)?.pauseDyAnimation()
        }

        private inner class UserClickListener(
            private val user: UserModel,
            private val holder: UserViewHolder
        ) : View.OnClickListener {

            override fun onClick(v: View?) {
                // A fast click, as reported by ClickUtils, skips the profile, the tracking and the
                // history save.
                if (ClickUtils.isFastClick(v)) {
                    return
                }
                // srh_result is passed as the source of the profile visit.
                DMGT.openUserProfileFrom(holder.getContext(), user.id, "srh_result")
                SearchTrackers.trackSearchResult(user.id)
                // The keyword is read when the row is tapped, so a setKeyword call also covers
                // rows already bound.
                this@SearchUserAdapter.searchKeyword?.let { SearchHistoryManager.getInstance().saveSearch(it) }
            }
        }
    }
}
