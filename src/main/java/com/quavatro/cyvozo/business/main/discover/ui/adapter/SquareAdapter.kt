/*
 * Recycler adapter that lists square entries: an entry with isLast set is drawn as a footer
 * holding a refresh button, and every other entry is drawn as a user card. A click on a card opens
 * the user's profile and records a tracking event. The action icon and the refresh button hand off
 * to the SquareListener supplied by the caller. Each click handler first drops any click that
 * ClickUtils reports as too fast.
 */
package com.quavatro.cyvozo.business.main.discover.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.main.discover.DiscoverTracker
import com.quavatro.cyvozo.business.main.discover.repo.entity.SquareItemInfo
import com.quavatro.cyvozo.business.user.account.ui.widget.date.BirthdayHelper
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.route.DMGT

class SquareAdapter(context: Context?, private val listener: SquareListener?) : BaseRecyclerAdapter<SquareItemInfo>(context) {
    /**
     * footType marks footer rows, and other rows keep the type from the base adapter.
     */
    private val normalType = 1
    private val footType = 2
    /**
     * Casts each holder to the SquareItemInfo holder type, since both holders built by
     * createItemHolder extend it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        @Suppress("UNCHECKED_CAST")
        bindHolder(holder as BaseRecycleViewHolder<SquareItemInfo>, position)
    }

    fun bindHolder(holder: BaseRecycleViewHolder<SquareItemInfo>, position: Int) {
        holder.bindData(items?.get(position), position)
    }

    /**
     * Uses the footer layout for footType and the card layout for any other view type.
     */
    override fun createItemHolder(group: ViewGroup, viewType: Int): BaseRecycleViewHolder<*> {
        if (viewType == footType) {
            val view = inflater.inflate(R.layout.layout_item_square_foot, group, false)
            return SquareFootHolder(view, listener)
        }
        val view = inflater.inflate(R.layout.layout_item_square, group, false)
        return SquareHolder(view, listener)
    }

    /**
     * The choice is made per item, so an item with isLast true gets the footer type whatever its
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].isLast) {
            footType
        } else super.getItemViewType(position)
    }

    /**
     * The id equals the position, so ids change when items are inserted or removed ahead of a row.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class SquareHolder(itemView: View, private val listener: SquareListener?) : BaseRecycleViewHolder<SquareItemInfo>(itemView) {
        override fun bindData(item: SquareItemInfo?, position: Int) {
            // The user fields are set only when both item and user are non-null; otherwise these
            // views keep whatever an earlier bind left in them.
            item?.user?.run {
                itemView.findViewById<AutoScaleDraweeView>(R.id.user_head).setImageURI(portrait)
                itemView.findViewById<TextView>(R.id.user_name).text = UserViewUtils.getDisplayName(nick, id)
                val date = BirthdayHelper.parseCalendar(birth)
                // Age falls back to "18岁" when parseCalendar returns null.
                val age = date?.let { String.format("%d岁", BirthdayHelper.getAge(it)) } ?: "18岁"
                val job = formatPart(profession)
                // gender 1 shows annualIncome as the last part, and any other value shows height.
                // Example: age 25, profession "Designer", gender 2 and height "170" give
                // "25岁｜Designer｜170".
                val tag = if (gender == 1) formatPart(annualIncome) else formatPart(height)
                itemView.findViewById<TextView>(R.id.user_info).text = age + job + tag
                // An empty description makes the view INVISIBLE, so it keeps its space in the
                // layout.
                if (TextUtils.isEmpty(description)) {
                    itemView.findViewById<TextView>(R.id.user_desc).visibility = View.INVISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.user_desc).text = description.trim()
                    itemView.findViewById<TextView>(R.id.user_desc).visibility = View.VISIBLE
                }
            }
            // The icon is chosen even when item is null, in which case it falls back to the raise
            // icon.
            itemView.findViewById<ImageView>(R.id.iv_action).setBackgroundResource(
                    if (item?.has_reply == true) {
                        R.drawable.ic_square_chat
                    } else {
                        R.drawable.ic_square_raise
                    })
            // Listeners are replaced on every bind so that they capture this bind's item and
            // position.
            itemView.findViewById<ImageView>(R.id.iv_action).setOnClickListener {
                if (ClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                listener?.onActionClick(item, position)
            }
            itemView.setOnClickListener {
                if (ClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                item?.user?.run {
                    DMGT.openUserProfileFrom(this@SquareHolder.getContext(), id, "square")
                    DiscoverTracker.trackUserClick("$id")
                }
            }
        }

        /**
         * Prefixes non-empty text with a full-width separator, and empty text adds nothing.
         */
        private fun formatPart(s: String) = if (TextUtils.isEmpty(s)) "" else "｜$s"
    }

    class SquareFootHolder(private val footView: View, private val listener: SquareListener?) : BaseRecycleViewHolder<SquareItemInfo>(footView) {
        /**
         * The button is looked up once at construction, and each bind re-attaches the refresh
         * listener.
         */
        private var refreshButton: View? = findView(R.id.tv_refresh) as View

        override fun bindData(item: SquareItemInfo?, position: Int) {
            refreshButton?.setOnClickListener {
                if (ClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                listener?.onRefresh()
            }
        }
    }

    /**
     * Implemented by the user of SquareAdapter: onActionClick receives the bound item and its
     * position, and the footer button fires onRefresh.
     */
    interface SquareListener {
        fun onActionClick(item: SquareItemInfo?, position: Int)

        fun onRefresh()
    }
}
