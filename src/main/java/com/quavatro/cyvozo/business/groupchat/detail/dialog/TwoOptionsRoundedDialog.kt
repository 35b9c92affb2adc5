/*
 * Bottom-anchored dialog that offers two text choices plus a cancel button, all configured by a
 * DialogOptions object. Callers go through Builder, whose setters fill one DialogOptions and whose
 * show creates the dialog from it. onCreate copies the texts and colours onto the views, and
 * onClick runs the matching callback before dismissing.
 */
package com.quavatro.cyvozo.business.groupchat.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavatro.cyvozo.R

/**
 * The constructor is private, so instances come only from Builder.show.
 */
class TwoOptionsRoundedDialog private constructor(
    context: Context,
    private val options: DialogOptions
) : Dialog(
    context, R.style.GroupChatDialogStyle
), View.OnClickListener {


    init {
        window?.run {
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_group_info_join_condition)
        val cancelBtn = findViewById<TextView>(R.id.dialog_join_condition_cancel)
        cancelBtn.setOnClickListener(this)

        findViewById<TextView>(R.id.dialog_option_text_top).setOnClickListener(this)

        findViewById<TextView>(R.id.dialog_option_text_bottom).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_option_text_top).text = options.topText
        findViewById<TextView>(R.id.dialog_option_text_bottom).text = options.bottomText

        // A highlighted option is painted with bottomColor and an unhighlighted one with topColor,
        // in either position; for example, topHighlighted = true makes the top text use
        // bottomColor.
        if (options.topHighlighted) {
            findViewById<TextView>(R.id.dialog_option_text_top).setTextColor(options.bottomColor)
        } else {
            findViewById<TextView>(R.id.dialog_option_text_top).setTextColor(options.topColor)
        }
        if (options.bottomHighlighted) {
            findViewById<TextView>(R.id.dialog_option_text_bottom).setTextColor(options.bottomColor)
        } else {
            findViewById<TextView>(R.id.dialog_option_text_bottom).setTextColor(options.topColor)
        }
    }


    /**
     * A tap on either option runs its callback first and then dismisses; cancel only dismisses and
     * calls neither callback.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.dialog_join_condition_cancel) -> {
                dismiss()
            }
            findViewById<TextView>(R.id.dialog_option_text_top) -> {
                options.topClickCallback?.invoke()
                dismiss()
            }
            findViewById<TextView>(R.id.dialog_option_text_bottom) -> {
                options.bottomClickCallback?.invoke()
                dismiss()
            }
        }

    }



    /**
     * Every show call builds a new dialog over the same DialogOptions instance, so setters called
     * after one show also change what the next dialog displays.
     */
    class Builder(private var context: Context) {

        private val options: DialogOptions = DialogOptions()

        fun setTopOption(text:String,isSelect:Boolean,clickCallback: () -> Unit): Builder {
            options.topText=text
            options.topHighlighted=isSelect
            options.topClickCallback=clickCallback
            return this
        }

        fun setBottomOption(text:String,isSelect:Boolean,clickCallback: () -> Unit): Builder {
            options.bottomText=text
            options.bottomHighlighted=isSelect
            options.bottomClickCallback=clickCallback
            return this
        }

        fun show() {
            TwoOptionsRoundedDialog(context, options).run {
                show()
            }

        }
    }

}
