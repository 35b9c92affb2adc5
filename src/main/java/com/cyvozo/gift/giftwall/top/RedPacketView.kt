/*
 * Red packet notice row with a title and a content line; bind replaces both texts and accepts
 * nulls.
 */
package com.cyvozo.gift.giftwall.top

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvozo.gift.R

class RedPacketView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        setupView(context)
    }


    private fun setupView(context: Context) {
        inflate(context, R.layout.refactor_layout_gift_wall_red_packet_notice, this)
        // Marks the content selected, which a TextView needs for marquee scrolling when its layout
        // enables it.
        findViewById<TextView>(R.id.notice_content).isSelected = true
    }


    fun bind(title: String?, content: String?) {
        findViewById<TextView>(R.id.notice_title).text = title
        findViewById<TextView>(R.id.notice_content).text = content
    }


}
