/*
 * Renders a system tip row in group chat. The constructor inflates the shared tip layout into the
 * item view and finds the text and time views. bind fills the time only when showDate is set, and
 * fills the text from the bean's tip content, with highlights applied by HighlightBuilder.
 */
package com.quavatro.cyvozo.business.groupchat.adapter.holder

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.utils.HighlightBuilder
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageDateFormatter
import java.util.Date

class GroupChatTipHolder(itemView: View) : GroupChatHolder(itemView) {

    /**
     * Created on the first bind that has to show a time.
     */
    private val formatter by lazy {
        MessageDateFormatter()
    }

    private val tipContentView: TextView
    private val timeView: TextView

    init {
        (itemView as? ViewGroup)?.let {
            // Inflating attaches the layout to itemView itself, so the lookups below find its new
            // children.
            View.inflate(it.context, R.layout.item_group_chat_tip, it)
        }

        tipContentView = itemView.findViewById(R.id.tipContent)
        timeView = itemView.findViewById(R.id.time)
    }

    override fun bind(chatBean: GroupChatBean, listener: ((GroupChatAdapter.ClickType, GroupChatBean) -> Unit)?) {
        // 消息时间
        if (chatBean.showDate) {
            // createTime is in seconds, and Date expects milliseconds, so 1700 becomes 1700000.
            timeView.text = formatter.format(Date(chatBean.createTime * 1000))
        }
        // This is set on every bind, so a recycled row that showed a time hides it for a bean
        // without showDate.
        timeView.isVisible = chatBean.showDate

        // 文字内容
        chatBean.chatContent?.tipContent?.let {
            // LinkMovementMethod lets clickable spans in the text react to touches.
            tipContentView.movementMethod = LinkMovementMethod()
            HighlightBuilder()
                .setText(it.content)
                .setHighlights(it.highlight)
                .apply(tipContentView)
        }

    }
}
