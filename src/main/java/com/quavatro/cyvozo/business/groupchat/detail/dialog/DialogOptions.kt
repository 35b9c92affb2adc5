/*
 * Holds the text, highlight flag, colour and click callback for the top and bottom choices, which
 * TwoOptionsRoundedDialog reads when it builds its view.
 */
package com.quavatro.cyvozo.business.groupchat.detail.dialog

import android.graphics.Color

/**
 * 设置选项弹窗
 */
class DialogOptions {

    var topClickCallback: (() -> Unit)? = null
    var bottomClickCallback: (() -> Unit)? = null

    var topHighlighted = false          //是否 高亮显示

    var bottomHighlighted = false  //是否 高亮显示

    var topText = ""

    var bottomText = ""


    var topColor = Color.parseColor("#FF0076FF")

    var bottomColor = Color.parseColor("#FFEA574B")

}
