/*
 * Renders an incoming image message: after the shared incoming bind, it shows either a blocked
 * placeholder or the picture. The picture is scaled to fit a square whose side is
 * FACTORY.defaultHeight, keeping its aspect ratio. The holder's single LayoutParams object is
 * edited in place on each bind, and taps on the image report CLICK_IMG with the bound bean.
 */
package com.quavatro.cyvozo.business.groupchat.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import kotlin.math.max

class GroupChatIncomingImageHolder(itemView: View) : GroupChatInComingHolder(itemView) {

    private val imageView: AutoScaleDraweeView = itemView.findViewById(R.id.image)
    private val forbidLayout: LinearLayout = itemView.findViewById(R.id.forbidLayout)

    /**
     * Captured once at construction and reused on every bind, so each bind overwrites both width
     * and height instead of building new params.
     */
    private val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams

    override fun inflateContent(parent: FrameLayout) {
        View.inflate(parent.context, R.layout.item_group_chat_incoming_image, parent)
    }

    override fun bind(
        chatBean: GroupChatBean,
        clickListener: Function2<GroupChatAdapter.ClickType, GroupChatBean, Unit>?
    ) {
        super.bind(chatBean, clickListener)
        // Both views are hidden first because holders are recycled; exactly one of them is made
        // visible below.
        imageView.visibility = View.GONE
        forbidLayout.visibility = View.GONE
        if (chatBean.isIllegal()) {
            forbidLayout.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener(ImageClickListener(clickListener, chatBean))
            chatBean.chatContent?.imageContent?.let {
                // The longer side maps to defaultHeight: with defaultHeight 300, a 400x200 image
                // gets width 300 and height 150.
                val max = max(it.width, it.height).toFloat()
                layoutParams.width = (it.width / max * GroupChatHolder.FACTORY.defaultHeight).toInt()
                layoutParams.height = (it.height / max * GroupChatHolder.FACTORY.defaultHeight).toInt()
                imageView.layoutParams = layoutParams
                imageView.setTargetSize(layoutParams.width, layoutParams.height)
                imageView.setImageURI(it.url)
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
