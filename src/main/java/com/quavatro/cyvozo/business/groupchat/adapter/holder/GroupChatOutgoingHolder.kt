/*
 * Base for messages drawn on the outgoing side. Its constructor inflates a shared frame and passes
 * the inner content container to the subclass through inflateContent, after which subclasses look
 * up their own views. bind fills the avatar, nickname, optional date, optional tip line and send
 * status from a GroupChatBean. Head and status taps go to the adapter's click callback with a
 * ClickType. The adapter's attach, detach and recycle callbacks drive the avatar's animation.
 */
package com.quavatro.cyvozo.business.groupchat.adapter.holder

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.utils.HighlightBuilder
import com.quavatro.cyvozo.business.groupchat.view.GroupChatMsgStatusView
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageDateFormatter
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView
import java.util.Date

abstract class GroupChatOutgoingHolder(itemView: View) : GroupChatHolder(itemView) {

    // The shared layout must be inflated before the views below are looked up
    init {
        (itemView as? ViewGroup)?.let { parent ->
            View.inflate(parent.context, R.layout.item_group_chat_outgoing, parent)
            // inflateContent is an abstract call made from this constructor, so subclass overrides
            // run before the subclass's own properties exist and must only inflate into parent.
            parent.findViewById<FrameLayout>(com.wellara.chorus.R.id.contentLayout)?.let {
                inflateContent(it)
            }
        }
    }

    private val avatarView = itemView.findViewById<UserHeadView>(com.wellara.chorus.R.id.avatar)
    private val nickNameView: TextView = itemView.findViewById(com.wellara.chorus.R.id.nickName)
    private val timeView: TextView = itemView.findViewById(androidx.media.R.id.time)
    private val tipView: TextView = itemView.findViewById(R.id.tip)
    private val statusView: GroupChatMsgStatusView = itemView.findViewById(R.id.status)

    private val formatter: MessageDateFormatter by lazy {
        MessageDateFormatter()
    }

    override fun bind(
        chatBean: GroupChatBean,
        clickListener: Function2<GroupChatAdapter.ClickType, GroupChatBean, Unit>?
    ) {
        // Listeners are created on each bind so they capture the bean now shown, not one from an
        // earlier use of this recycled holder.
        avatarView.setOnClickListener(HeadClickListener(clickListener, chatBean))
        chatBean.ownerUser?.let {
            avatarView.setHeadUrls(it.portrait, it.head_frame_url, it.head_frame_dy_url, it.head_frame_dy_diy_url)
            nickNameView.text = it.nick
        }
        if (chatBean.showDate) {
            // createTime is multiplied by 1000 because Date takes milliseconds; a createTime of 60
            // becomes 60000 ms.
            timeView.text = formatter.format(Date(chatBean.createTime * 1000L))
        }
        timeView.visibility = if (chatBean.showDate) View.VISIBLE else View.GONE

        // The let block ends in an assignment and so yields Unit, which is never null; the run
        // branch therefore fires only when there is no tipContent.
        chatBean.chatContent?.tipContent?.let {
            tipView.movementMethod = LinkMovementMethod()
            val builder = HighlightBuilder().setText(it.content).setHighlights(it.highlight)
            builder.apply(tipView)
            tipView.visibility = View.VISIBLE
        } ?: run {
            tipView.visibility = View.GONE
        }

        statusView.updateStatus(chatBean.msgLocalStatus, chatBean)
        statusView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Taps that ClickUtils.isFastClick flags for statusView are dropped before the
                // callback is reached.
                if (ClickUtils.isFastClick(statusView)) {
                    return
                }
                clickListener?.invoke(GroupChatAdapter.ClickType.CLICK_STATUS, chatBean)
            }
        })
    }

    private class HeadClickListener(
        private val listener: Function2<GroupChatAdapter.ClickType, GroupChatBean, Unit>?,
        private val chatBean: GroupChatBean
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            listener?.invoke(GroupChatAdapter.ClickType.CLICK_HEAD, chatBean)
        }
    }

    override fun onAttach() {
        avatarView?.startDyAnimation()
    }

    override fun onDetach() {
        avatarView?.pauseDyAnimation()
    }

    override fun onRecycle() {
        avatarView?.stopDyAnimation()
    }

    abstract fun inflateContent(parent: FrameLayout)
}
