/*
 * Shows group chat messages through an AsyncListDiffer, which diffs each submitted list off the
 * main thread and then dispatches the changes to this adapter. The view type encodes both message
 * type and direction, so GroupChatHolder.FACTORY can build different layouts for the user's own
 * messages and for others'. Holders are told about attach, detach and recycle events. Each bind
 * passes the click listener on to the holder and reports the bound message to the item listener.
 */
package com.quavatro.cyvozo.business.groupchat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.business.groupchat.adapter.holder.GroupChatHolder
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean

class GroupChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ClickType {
        CLICK_HEAD,
        CLICK_HEAD_LONG,
        CLICK_IMG,
        CLICK_STATUS
    }

    /**
     * The ClickType tells the receiver which part of the message was tapped or long-pressed.
     */
    private var clickListener: ((clickType: ClickType, msg: GroupChatBean) -> Unit)? = null

    /**
     * Invoked from every bind with the bound message, not from a tap.
     */
    private var itemClickListener: ((msg: GroupChatBean) -> Unit)? = null

    /**
     * diffUitl.callback，用于判断item是否需要更新
     */
    private val diffCallBack = object : DiffUtil.ItemCallback<GroupChatBean>() {
        /**
         * 判断数据是否相同
         */
        override fun areItemsTheSame(oldItem: GroupChatBean, newItem: GroupChatBean): Boolean =
            isSameItem(oldItem, newItem)

        /**
         * 判断数据的内容是否改变
         */
        override fun areContentsTheSame(oldItem: GroupChatBean, newItem: GroupChatBean): Boolean =
            isSameContent(oldItem, newItem)

        // Identity comes from GroupChatBean.isSame, while content equality relies on
        // GroupChatBean's equals.
        private fun isSameItem(oldItem: GroupChatBean, newItem: GroupChatBean): Boolean {
            return oldItem.isSame(newItem)
        }

        private fun isSameContent(oldItem: GroupChatBean, newItem: GroupChatBean): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Created on first use, which is the first call to getItemCount, getItems or submitData.
     */
    private val differ: AsyncListDiffer<GroupChatBean> by lazy {
        AsyncListDiffer<GroupChatBean>(this, diffCallBack)
    }

    /**
     * 设置item内控件的点击回调listener
     */
    fun setClickListener(listener: ((clickType: ClickType, msg: GroupChatBean) -> Unit)?) {
        clickListener = listener
    }

    fun setItemClickListener(listener: ((msg: GroupChatBean) -> Unit)?) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        intoCreateHolder(parent, viewType)

    private fun intoCreateHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = GroupChatHolder.FACTORY.create(parent, viewType)

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun getItems(): List<GroupChatBean> {
        return differ.currentList
    }

    /**
     * Returns -1 when the list is empty.
     */
    fun getLastPosition(): Int {
        return itemCount - 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        intoBindHolder(holder, position)
    }

    private fun intoBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = getItem(position)
        bean?.let {
            (holder as GroupChatHolder).bind(it, clickListener)
            // Fires on every bind, including rebinds after list updates and during scrolling.
            itemClickListener?.invoke(it)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val bean = getItem(position)
        // For example, msgType 3 gives 3 for the user's own messages and -3 for others'. A
        // position outside the list gives Integer.MIN_VALUE. msgType 0 gives 0 for both
        // directions, so those messages share one view type.
        return when (bean?.isSelfSender()) {
            true -> bean.msgType
            false -> -bean.msgType
            else -> {
                Integer.MIN_VALUE
            }
        }
    }

    private fun getItem(position: Int): GroupChatBean? {
        val count = itemCount
        // Out-of-range positions give null, which bind skips and getItemViewType maps to
        // Integer.MIN_VALUE.
        if (position < 0 || count <= position) {
            return null
        }
        return differ.currentList[position]
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as GroupChatHolder).onAttach()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as GroupChatHolder).onDetach()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as GroupChatHolder).onRecycle()
    }

    fun submitData(datas: List<GroupChatBean>, commitCallback: Runnable) {
        // toList makes a new list, so later changes to the caller's list cannot alter what the
        // differ compares. It also stops the differ from ignoring a resubmitted list as an
        // identical instance. commitCallback runs once the new list is committed.
        differ.submitList(datas.toList(), commitCallback)
    }
}
