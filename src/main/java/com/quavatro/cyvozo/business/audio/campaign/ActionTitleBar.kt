/*
 * A title bar view that inflates its own layout and sends taps on back, close and the right-hand
 * actions to one ActionCallback. It can switch between a white style and a transparent style.
 * Construction inflates the layout, wires four click listeners and applies the white style, so a
 * later setDisplayMode swaps icons and colors over that starting state. Both the text action and
 * the "more" icon report onMore, and setRightAction decides which of them is visible. Listeners
 * drop taps for which ClickUtils.isFastClick returns true, and do nothing until setActionCallback
 * has stored a callback.
 */
package com.quavatro.cyvozo.business.audio.campaign

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeActionModel

class ActionTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Null until setActionCallback runs; the listeners call it with a safe call, so taps before
     * then are ignored.
     */
    private var callback: ActionCallback? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this as the root attaches the layout's children to this FrameLayout,
        // which is why every later findViewById call on this view finds them.
        View.inflate(context, R.layout.view_campaign_action_title_bar, this)

        findViewById<ImageView>(R.id.action_back).setOnClickListener { view ->
            if (ClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            callback?.onBack()
        }

        findViewById<ImageView>(R.id.action_close).setOnClickListener { view ->
            if (ClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            callback?.onClose()
        }

        findViewById<ImageView>(R.id.action_more).setOnClickListener { view ->
            if (ClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            callback?.onMore()
        }

        // Shares onMore with the icon, since setRightAction shows at most one of the two.
        findViewById<TextView>(R.id.text_action).setOnClickListener { view ->
            if (ClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            callback?.onMore()
        }

        // The default argument 0 applies the white style, so a new bar starts with a white
        // background and a visible title.
        setDisplayMode()
    }

    fun setActionCallback(callback: ActionCallback) {
        this.callback = callback
    }

    /**
     * Mode 0 selects the white style; any other value, such as 1 or -1, selects the transparent
     * style.
     */
    fun setDisplayMode(mode: Int = 0) {
        when (mode) {
            0 -> applyDarkStyle()
            else -> applyTransparentStyle()
        }
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.title).text = title
    }

    fun setTitleEnable(enable: Boolean) {
        findViewById<TextView>(R.id.title).visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setBackEnable(enable: Boolean) {
        findViewById<ImageView>(R.id.action_back).visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setCloseEnable(enable: Boolean) {
        findViewById<ImageView>(R.id.action_close).visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * A null action leaves both right-hand views unchanged. Type 0 shows the text button with
     * action.data.text, type 1 shows the icon, and any other type hides both.
     */
    fun setRightAction(action: BridgeActionModel?) {
        if (action != null) {
            when (action.data.type) {
                // text button
                0 -> {
                    findViewById<TextView>(R.id.text_action).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.action_more).visibility = View.GONE

                    findViewById<TextView>(R.id.text_action).text = action.data.text
                }

                // "more" icon
                1 -> {
                    findViewById<TextView>(R.id.text_action).visibility = View.GONE
                    findViewById<ImageView>(R.id.action_more).visibility = View.VISIBLE
                }
                else -> {
                    findViewById<TextView>(R.id.text_action).visibility = View.GONE
                    findViewById<ImageView>(R.id.action_more).visibility = View.GONE
                }
            }
        }
    }

    private fun applyTransparentStyle() {
        setBackgroundColor(Color.TRANSPARENT)
        // Each style sets the title's visibility, so a setDisplayMode call made after
        // setTitleEnable overrides it.
        findViewById<TextView>(R.id.title).visibility = View.GONE

        findViewById<ImageView>(R.id.action_back).setImageResource(R.drawable.ic_web_panel_back)
        findViewById<ImageView>(R.id.action_more).setImageResource(R.drawable.ic_action_info_light)
        findViewById<ImageView>(R.id.action_close).setImageResource(R.drawable.ic_web_action_close_light)

        findViewById<TextView>(R.id.text_action).setBackgroundResource(R.drawable.web_panel_text_action_bg)
        findViewById<TextView>(R.id.text_action).setTextColor(Color.WHITE)
    }

    private fun applyDarkStyle() {
        setBackgroundColor(Color.WHITE)

        findViewById<ImageView>(R.id.action_back).setImageResource(R.drawable.ic_action_back_dark)
        findViewById<ImageView>(R.id.action_close).setImageResource(R.drawable.ic_web_action_close)

        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.action_more).setImageResource(R.drawable.ic_action_info)
        findViewById<TextView>(R.id.text_action).setBackgroundColor(Color.TRANSPARENT)
        // The literal 0xFF333333 is a Long because it exceeds Int.MAX_VALUE; toInt keeps the low
        // 32 bits as an opaque ARGB color.
        findViewById<TextView>(R.id.text_action).setTextColor(0xFF333333.toInt())
    }

    /**
     * Implemented by the owner of the bar; each method runs on the click that passed the
     * fast-click check.
     */
    interface ActionCallback {
        fun onBack()
        fun onClose()
        fun onMore()
    }
}
