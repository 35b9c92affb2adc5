package com.quavatro.cyvozo.business.imchat.adapter

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.galleza.common.ui.xui.view.XUITextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.groupchat.GroupChatActivity
import com.quavatro.cyvozo.business.groupchat.RoomGroupChatDialog
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatMsgType
import com.quavatro.cyvozo.business.imchat.model.ConversationModel
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView
import com.quavatro.cyvozo.common.widget.view.BadgeView
import com.quavatro.cyvozo.mechanism.helper.DateHelper
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupEnterClick
import com.quavatro.cyvozo.tracker.Trackers

class GroupConversationHolder(view: View, val from: String) : BaseRecycleViewHolder<ConversationModel>(view) {

    override fun bindData(model: ConversationModel?, position: Int) {
        val bean = model?.groupChatConversation ?: return
        itemView.apply {
            findViewById<UserHeadView>(R.id.group_portrait).setPortraitUrl(bean.groupPortrait)
            findViewById<TextView>(R.id.tv_group_name).text = bean.groupName
            findViewById<TextView>(R.id.time).visibility = if (bean.lastMessage?.createTime != null) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.time).text = bean.lastMessage?.let { DateHelper.formatTime(System.currentTimeMillis(), it.createTime * 1000) }

            when {
                bean.unreadCount > 0 -> {
                    if (bean.isUnDisturb()) {
                        findViewById<XUITextView>(R.id.unread_undisturb).visibility = View.VISIBLE
                    } else {
                        if (bean.unreadCount > 99) {
                            findViewById<BadgeView>(R.id.unread).setText(R.string.sixin_unread_more)
                        } else {
                            findViewById<BadgeView>(R.id.unread).text = bean.unreadCount.toString()
                        }

                        findViewById<FrameLayout>(R.id.unread_layout).visibility = View.VISIBLE
                        findViewById<BadgeView>(R.id.unread).show()
                    }
                }
                else -> {
                    findViewById<FrameLayout>(R.id.unread_layout).visibility = View.GONE
                    findViewById<XUITextView>(R.id.unread_undisturb).visibility = View.GONE
                    findViewById<BadgeView>(R.id.unread).hide()
                }
            }

            if (bean.isAtMe()) {
                val spannable = SpannableStringBuilder("有人@我")
                spannable.setSpan(
                    ForegroundColorSpan(0xFFFF6793.toInt()), 2, 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                findViewById<TextView>(R.id.tv_chat_content).text = spannable
            } else {
                findViewById<TextView>(R.id.tv_chat_content).text = formatLastMessage(bean.lastMessage)
            }

            if (from != "mengxin_slide") {
                findViewById<RelativeLayout>(R.id.root).background =
                    StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(0xFFEDEDED.toInt()))

                        if (bean.isTop())
                            addState(intArrayOf(), ColorDrawable(0xFFF7F7F7.toInt()))
                        else
                            addState(intArrayOf(), ColorDrawable(0xFFFFFFFF.toInt()))
                    }
            }

            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (from == "MessageFragment")
                        GroupChatActivity.start(itemView.context, bean.groupId)
                    else
                        RoomGroupChatDialog.show(itemView.context, bean.groupId)

                    Trackers.getInstance().sendTrackData(TrackGroupEnterClick().apply {
                        enter = "msg_group"
                    })
                }
            })
        }
    }

    private fun formatLastMessage(bean: GroupChatBean?): CharSequence {
        return when (bean?.msgType) {
            GroupChatMsgType.TEXT.value -> {
                "${bean?.ownerUser?.nick ?: "kyu"}: ${bean?.chatContent?.textContent?.content ?: "未知消息"}"
            }
            GroupChatMsgType.IMAGE.value -> {
                "${bean?.ownerUser?.nick ?: "kyu"}: [图片]"
            }
            GroupChatMsgType.TIP.value -> {
                "${bean?.ownerUser?.nick ?: "kyu"}: ${bean?.chatContent?.tipContent?.content ?: "未知消息"}"
            }
            else -> {
                "暂无消息"
            }
        }
    }
}
