/*
 * Renders an outgoing image message on top of the shared outgoing bind, choosing between a blocked
 * placeholder and the picture. The picture is scaled so its longer side equals
 * FACTORY.defaultHeight. It loads from the server URL when one exists and otherwise from the local
 * file path, with a loading indicator while the bean is in the UPLOAD status.
 */
package com.quavatro.cyvozo.business.groupchat.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import kotlin.math.max

class GroupChatOutgoingImageHolder(itemView: View) : GroupChatOutgoingHolder(itemView) {

    private val imageView: AutoScaleDraweeView = itemView.findViewById(R.id.image)
    private val forbidLayout: LinearLayout = itemView.findViewById(R.id.forbidLayout)
    private val loadingView: View = itemView.findViewById(com.cyvozo.gift.R.id.loading)

    /**
     * One params object is taken from the view at construction and mutated on each bind.
     */
    private val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams

    override fun inflateContent(parent: FrameLayout) {
        View.inflate(parent.context, R.layout.item_group_chat_outcoming_image, parent)
    }

    override fun bind(
        chatBean: GroupChatBean,
        clickListener: Function2<GroupChatAdapter.ClickType, GroupChatBean, Unit>?
    ) {
        super.bind(chatBean, clickListener)
        // Every branch sets all three views, since a recycled holder may still show the state of
        // an earlier message.
        if (chatBean.isIllegal()) {
            forbidLayout.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            loadingView.visibility = View.GONE
        } else {
            forbidLayout.visibility = View.GONE
            loadingView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener(ImageClickListener(clickListener, chatBean))
            chatBean.chatContent?.imageContent?.let {
                val max = max(it.width, it.height).toFloat()
                // With defaultHeight 300, a 200x400 picture becomes 150 wide and 300 high.
                layoutParams.width = (it.width / max * GroupChatHolder.FACTORY.defaultHeight).toInt()
                layoutParams.height = (it.height / max * GroupChatHolder.FACTORY.defaultHeight).toInt()
                imageView.layoutParams = layoutParams
                imageView.setTargetSize(layoutParams.width, layoutParams.height)
                if (it.url.isEmpty()) {
                    imageView.setImageURI("file://" + it.localPath)
                    if (chatBean.msgLocalStatus == GroupMsgLocalStatus.UPLOAD.value) {
                        loadingView.visibility = View.VISIBLE
                    }
                } else {
                    imageView.setImageURI(it.url)
                }
            }
        }
    }

    private class ImageClickListener(
        private val listener: Function2<GroupChatAdapter.ClickType, GroupChatBean, Unit>?,
        private val chatBean: GroupChatBean
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            listener?.invoke(GroupChatAdapter.ClickType.CLICK_IMG, chatBean)
        }
    }
}
