/*
 * Shows an incoming text message either as a fixed deleted notice with a forbidden icon in grey,
 * or as the message content in dark text passed through HighlightBuilder; the superclass binds the
 * common incoming parts first.
 */
package com.quavatro.cyvozo.business.groupchat.adapter.holder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.utils.HighlightBuilder
import com.quavatro.cyvozo.utils.dpToPx

class GroupChatIncomingTextHolder(itemView: View) : GroupChatInComingHolder(itemView) {

    private val textView = itemView.findViewById<TextView>(R.id.textContent)

    override fun inflateContent(parent: FrameLayout) {
        View.inflate(parent.context, R.layout.item_group_chat_incoming_text, parent)
    }

    override fun bind(
        chatBean: GroupChatBean,
        clickListener: Function2<GroupChatAdapter.ClickType, GroupChatBean, Unit>?
    ) {
        super.bind(chatBean, clickListener)
        if (chatBean.isIllegal()) {
            if (textView != null) {
                // The icon sits at the start with 6dp padding; the normal branch clears it again,
                // since a recycled view may still carry it.
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_forbidden, 0, 0, 0)
                textView.compoundDrawablePadding = dpToPx(6)
                // Hex ARGB literals are Long in Kotlin, so toInt() yields the int color that
                // setTextColor expects.
                textView.setTextColor(0xFFAAAAAA.toInt())
                textView.text = textView.context.getText(R.string.msg_delete_str)
            }
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            chatBean.chatContent?.textContent?.let {
                textView.setTextColor(0xFF333333.toInt())
                // LinkMovementMethod lets any clickable spans produced by the builder respond to
                // taps.
                textView.movementMethod = LinkMovementMethod()
                val builder = HighlightBuilder().setText(it.content).setHighlights(it.highLight)
                builder.apply(textView)
            }
        }
    }
}
