/*
 * Shows a fallback row for messages this version cannot display, reusing the tip layout. The
 * constructor inflates the layout into the item view. bind sets the time line from showDate and
 * puts fixed text in place of the content.
 */
package com.quavatro.cyvozo.business.groupchat.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageDateFormatter
import java.util.Date

class GroupChatUnSupportHolder(itemView: View) : GroupChatHolder(itemView) {

    // 时间格式化
    private val formatter by lazy {
        MessageDateFormatter()
    }

    private val tipContentView: TextView
    private val timeView: TextView

    init {
        (itemView as? ViewGroup)?.let {
            View.inflate(it.context, R.layout.item_group_chat_tip, it)
        }

        tipContentView = itemView.findViewById(R.id.tipContent)
        timeView = itemView.findViewById(R.id.time)
    }

    override fun bind(chatBean: GroupChatBean, listener: ((GroupChatAdapter.ClickType, GroupChatBean) -> Unit)?) {
        // 消息时间
        if (chatBean.showDate) {
            // createTime is in seconds and is scaled by 1000 to the milliseconds Date expects.
            timeView.text = formatter.format(Date(chatBean.createTime * 1000))
        }
        // This is set on every bind so a recycled row hides a stale time.
        timeView.isVisible = chatBean.showDate

        // 文字内容
        tipContentView.text = "该版本暂不支持此类消息"
    }
}
