/*
 * Shows an editor for a welcome message. It runs in create mode (type 2) when no initial text is
 * given and in edit mode (type 1) otherwise, and the mode sets the title and whether save starts
 * enabled. A text watcher then keeps save enabled only while the field holds text. Cancel and save
 * both hide the keyboard and call the one stored callback: cancel sends (0, null) and save sends
 * (mode, current text). The keyboard is raised shortly after the view is attached.
 */
package com.quavatro.cyvozo.business.room.welcome.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.util.KeyboardUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView

class RoomWelcomeEnterEditView(context: Context, enterContent: String?) : CyvoZoBaseView(context) {

    private var enterType: Int? = null
    private var listener: ((Int?,String?) -> Unit)? = null

    init {
        setContentView(R.layout.view_room_welcome_edit)

        // Null and empty content both count as new, so "" gives 2 and "hi" gives 1.
        enterType = if(enterContent.isNullOrEmpty()) 2 else 1 // 2 为新建，1 为编辑

        findViewById<TextView>(R.id.tvTitle).text = if(enterType == 2) "新建欢迎语" else "编辑欢迎语"
        // In create mode save starts disabled until the watcher sees some text.
        findViewById<Button>(R.id.btnSave).isEnabled = enterType == 1

        findViewById<ClipboardFilterEditText>(R.id.etEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val isEnable = !s?.toString().isNullOrEmpty()
                findViewById<Button>(R.id.btnSave).isEnabled = isEnable
            }
        })

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            KeyboardUtils.hideKeyboard(findViewById<ClipboardFilterEditText>(R.id.etEdit), context)
            listener?.invoke(0, null)
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            KeyboardUtils.hideKeyboard(findViewById<ClipboardFilterEditText>(R.id.etEdit), context)
            // The mode is passed along with the text so the caller can tell a new message from an
            // edited one.
            listener?.invoke(enterType, findViewById<ClipboardFilterEditText>(R.id.etEdit).text?.toString())
        }

        // The watcher is already registered, so setText fires afterTextChanged: non-empty content
        // keeps save enabled, and "" passes this check but leaves save disabled.
        if(enterContent != null) {
            val editText = findViewById<ClipboardFilterEditText>(R.id.etEdit)
            editText.setText(enterContent)
            // Puts the cursor after the last character of the loaded text.
            editText.setSelection(editText.text?.length ?: 0)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Showing the keyboard is deferred by 100 ms after attach. If handler is null, nothing is
        // posted and the keyboard is not shown.
        handler?.postDelayed({
            KeyboardUtils.showKeyboard(context, findViewById<ClipboardFilterEditText>(R.id.etEdit))
        }, 100)
    }

    /**
     * Only one callback is held, and a later call replaces the earlier one.
     */
    fun setOnClickListener(listener: (Int?,String?) -> Unit) {
        this.listener = listener
    }
}
