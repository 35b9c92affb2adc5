/*
 * Base holder for group chat messages, with a factory that maps a view type to a concrete holder.
 * The sign of the view type encodes direction: the negated value of a message type gives an
 * incoming holder and the positive value gives an outgoing one, while TIP is matched only as
 * positive. Subclasses receive a bare FrameLayout root and fill it themselves. bind is called with
 * a click callback, and the lifecycle hooks do nothing by default.
 */
package com.quavatro.cyvozo.business.groupchat.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatMsgType
import com.quavatro.cyvozo.utils.dpToPx

abstract class GroupChatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object FACTORY {
        /**
         * 180dp converted to pixels with dpToPx.
         */
        val defaultHeight = 180f.dpToPx()

        /**
         * 统一创建Holder的工厂方法
         */
        fun create(parent: ViewGroup, itemType: Int): GroupChatHolder {
            // Full width and wrap-content height, so each row's height comes from the layout a
            // subclass inflates into it.
            val item = FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            if (itemType == -GroupChatMsgType.TEXT.value) {
                return GroupChatIncomingTextHolder(item)
            }
            if (itemType == GroupChatMsgType.TEXT.value) {
                return GroupChatOutgoingTextHolder(item)
            }
            if (itemType == -GroupChatMsgType.IMAGE.value) {
                return GroupChatIncomingImageHolder(item)
            }
            if (itemType == GroupChatMsgType.IMAGE.value) {
                return GroupChatOutgoingImageHolder(item)
            }
            if (itemType == GroupChatMsgType.TIP.value) {
                return GroupChatTipHolder(item)
            }

            // Any type not matched above, including a negative TIP value, falls back to the
            // unsupported holder instead of throwing.
            return GroupChatUnSupportHolder(item)
        }
    }

    abstract fun bind(
        chatBean: GroupChatBean,
        listener: ((GroupChatAdapter.ClickType, GroupChatBean) -> Unit)?
    )

    /**
     * Empty by default; GroupChatInComingHolder overrides this hook and the next two to start,
     * pause and stop its avatar animation.
     */
    open fun onAttach() {
    }

    open fun onDetach() {
    }

    open fun onRecycle() {

    }

}
