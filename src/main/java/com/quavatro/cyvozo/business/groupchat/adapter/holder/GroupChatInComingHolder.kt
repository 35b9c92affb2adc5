/*
 * Provides the shared layout and binding for incoming group chat messages: avatar, nickname,
 * optional time and optional tip, with each subclass supplying only the message body. Construction
 * inflates the incoming layout into the holder's root and then asks the subclass to fill the
 * content frame. bind reports avatar taps and long presses to the adapter's callback as CLICK_HEAD
 * and CLICK_HEAD_LONG. The attach, detach and recycle hooks start, pause and stop the avatar's
 * animation.
 */
package com.quavatro.cyvozo.business.groupchat.adapter.holder

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.utils.HighlightBuilder
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageDateFormatter
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView
import java.util.Date

abstract class GroupChatInComingHolder(itemView: View) : GroupChatHolder(itemView) {
    private val avatarView: UserHeadView
    private val nickNameView: TextView
    private val timeView: TextView
    private val tipView: TextView
    /**
     * Created on first use, so a holder that never shows a date never builds one.
     */
    private val formatter by lazy { MessageDateFormatter() }
    init {
        (itemView as? ViewGroup)?.let { parent ->
            View.inflate(parent.context, R.layout.item_group_chat_incoming, parent)
            parent.findViewById<FrameLayout>(R.id.contentLayout)?.let {
                // Called from init, so it runs before the subclass's own property initializers; a
                // subclass must not rely on its initialized fields inside inflateContent.
                inflateContent(it)
            }
        }
        avatarView = itemView.findViewById(R.id.avatar)
        nickNameView = itemView.findViewById(R.id.nickName)
        timeView = itemView.findViewById(R.id.time)
        tipView = itemView.findViewById(R.id.tip)
    }

    abstract fun inflateContent(layout: FrameLayout)

    override fun bind(
        chatBean: GroupChatBean,
        listener: ((GroupChatAdapter.ClickType, GroupChatBean) -> Unit)?
    ) {
        avatarView.setOnClickListener(HeadClickListener(listener,chatBean))
        avatarView.setOnLongClickListener(HeadLongClickListener(listener,chatBean))
        // When ownerUser is null, the avatar and nickname keep whatever they showed before.
        chatBean.ownerUser?.let {
            avatarView.setHeadUrls(it.portrait,it.head_frame_url,it.head_frame_dy_url,it.head_frame_dy_diy_url)
            nickNameView.text = it.getNick()
        }

        if (chatBean.showDate) {
            // createTime is in seconds and Date expects milliseconds, so a createTime of 60
            // becomes 60000.
            timeView.text = formatter.format(Date(chatBean.createTime * 1000))
        }
        timeView.visibility = if (chatBean.showDate) View.VISIBLE else View.GONE

        // Visible only when both chatContent and its tipContent are non-null; the let returns true
        // after filling the text, and a null at either step gives false.
        tipView.visibility = if (chatBean.chatContent?.tipContent?.let {
            // Lets any clickable spans in the tip text respond to touches.
            tipView.movementMethod = LinkMovementMethod()
            HighlightBuilder().setText(it.content).setHighlights(it.highlight)
                .apply(tipView)
            true
        } ?: false) View.VISIBLE else View.GONE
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

    private class HeadClickListener(val listener: ((GroupChatAdapter.ClickType, GroupChatBean) -> Unit)?,val bean:GroupChatBean): View.OnClickListener{
        override fun onClick(v: View?) {
            listener?.invoke(GroupChatAdapter.ClickType.CLICK_HEAD,bean)
        }

    }

    private class HeadLongClickListener(val listener: ((GroupChatAdapter.ClickType, GroupChatBean) -> Unit)?,val bean:GroupChatBean) : View.OnLongClickListener{
        override fun onLongClick(v: View?): Boolean {
            listener?.invoke(GroupChatAdapter.ClickType.CLICK_HEAD_LONG,bean)
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }

    }
}
