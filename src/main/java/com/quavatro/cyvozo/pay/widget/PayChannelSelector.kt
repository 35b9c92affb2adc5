/*
 * Compound view for choosing a payment channel from two rows, plus a third row that reveals the
 * second. It inflates its layout into itself and registers itself as the click listener for all
 * three rows. It keeps the chosen channel in selectedChannel, which callers can read but only
 * clicks can change. Clicking an unselected channel row stores that row's constant and swaps the
 * checked and unchecked backgrounds between the two rows.
 */
package com.quavatro.cyvozo.pay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils

class PayChannelSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object {
        private const val CHANNEL_WECHAT = 1
        private const val CHANNEL_ALIPAY = 2
    }

    /**
     * Starts at CHANNEL_WECHAT in code. The initial row backgrounds come from the layout, not from
     * this value.
     */
    var selectedChannel: Int = CHANNEL_WECHAT
        private set

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.view_pay_channel_selector, this)
        findViewById<LinearLayout>(R.id.channel_wechat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.channel_alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.channel_more).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (ClickUtils.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.channel_wechat -> {
                // Clicking the row that is already selected changes nothing.
                if (selectedChannel != CHANNEL_WECHAT) {
                    selectedChannel = CHANNEL_WECHAT
                    findViewById<LinearLayout>(R.id.channel_wechat).setBackgroundResource(R.drawable.pay_gear_item_checked)
                    findViewById<LinearLayout>(R.id.channel_alipay).setBackgroundResource(R.drawable.pay_gear_item_unchecked)
                }
            }
            R.id.channel_alipay -> {
                if (selectedChannel != CHANNEL_ALIPAY) {
                    selectedChannel = CHANNEL_ALIPAY
                    findViewById<LinearLayout>(R.id.channel_alipay).setBackgroundResource(R.drawable.pay_gear_item_checked)
                    findViewById<LinearLayout>(R.id.channel_wechat).setBackgroundResource(R.drawable.pay_gear_item_unchecked)
                }
            }
            R.id.channel_more -> {
                // The more row only reveals the alipay row and hides itself. It does not change
                // the selection.
                findViewById<LinearLayout>(R.id.channel_alipay).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.channel_more).visibility = View.GONE
            }
        }
    }
}
