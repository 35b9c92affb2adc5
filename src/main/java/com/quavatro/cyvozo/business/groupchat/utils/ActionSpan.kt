/*
 * Base for clickable text spans that carry an action string, draw without underline, ignore rapid
 * repeat taps and pass the action to a subclass handler.
 */
package com.quavatro.cyvozo.business.groupchat.utils

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.galleza.common.ui.widget.span.TouchableSpan
import com.quavatro.cyvozo.base.utils.android.ClickUtils

abstract class ActionSpan(private val action: String) : ClickableSpan(), TouchableSpan {

    override fun setPressed(ds: Boolean) {

    }

    override fun onClick(widget: View) {
        // Taps that ClickUtils judges too fast are dropped before they reach the handler.
        if (ClickUtils.isFastClick(widget)) {
            return
        }
        handleClick(widget.context, action)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }

    abstract fun handleClick(context: Context, action: String)

}
