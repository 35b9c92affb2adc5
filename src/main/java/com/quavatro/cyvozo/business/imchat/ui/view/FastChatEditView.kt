/*
 * Hosts a single-line quick-reply editor that can start with a given text and keeps a counter
 * label in step with what is typed. Each edit rewrites the counter and passes the cleaned text
 * from getText to the listener set through setOnTextLengthChangeListener. When the view is
 * attached, it asks for the soft keyboard after a short delay.
 */
package com.quavatro.cyvozo.business.imchat.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.galleza.common.ui.xui.view.XUIEditText
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.util.KeyboardUtils
import java.util.regex.Pattern

/**
 * A null text leaves the field empty and the counter unset until the first edit.
 */
class FastChatEditView(context: Context, text: String?) : FrameLayout(context) {

    // 接口回调，用于监听文本变化
    private var textLengthListener: ((String?) -> Unit)? = null

    init {
        // 加载布局
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_fast_chat_edit, this, true)

        val etEdit = findViewById<XUIEditText>(R.id.etEdit)

        etEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // 更新字符数量 TextView
                val currentNum = s?.length ?: 0
                // The counter counts the raw text, including tabs, newlines and edge spaces that
                // getText later drops. The "/50" is only a label here and no limit is enforced.
                findViewById<TextView>(R.id.txtNum).text = "$currentNum/50"
                textLengthListener?.invoke(getText())
            }
        })

        // 接收参数
        text?.let {
            // The watcher is already attached, so this call fills the counter. The listener is
            // still null at this point.
            etEdit.setText(it)
            etEdit.setSelection(etEdit.text?.length ?: 0) // 让光标移到文本末尾
        }
    }


    fun getText(): String? {
        findViewById<XUIEditText>(R.id.etEdit).text?.toString()?.let {
            val s = it
            // Every tab and newline is removed, wherever it sits. Example: "\t hi \n " becomes "
            // hi  ".
            val pattern = if (s.isEmpty()) s else Pattern.compile("[\t\n]")
                .matcher(s)
                .replaceAll("")
            var start = 0
            val length = pattern.length
            var end = length
            // If the text is all spaces, start stays 0 and end falls to 0, so the result is "".
            for (index in 0 until length) {
                if (pattern[index] != ' ') {
                    start = index
                    break
                }
            }
            while (end > 0 && pattern[end - 1] == ' ') {
                --end
            }
            return pattern.substring(start, end)
        }
        return null
    }

    // 设置回调接口
    fun setOnTextLengthChangeListener(listener: ((String?) -> Unit)?) {
        textLengthListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The call is posted only when a handler exists. It runs 100 ms after attach.
        handler?.postDelayed({
            KeyboardUtils.showKeyboard(context, findViewById<XUIEditText>(R.id.etEdit))
        }, 100)
    }

}
