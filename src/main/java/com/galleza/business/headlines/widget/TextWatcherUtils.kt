package com.galleza.business.headlines.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object TextWatcherUtils {

    /**
     * Calls afterChanged with the new text after every change; returns the watcher so it can be
     * removed.
     */
    fun addTextChangedListener(editText: EditText, afterChanged: (Editable?) -> Unit): TextWatcher {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                afterChanged(s)
            }
        }
        editText.addTextChangedListener(watcher)
        return watcher
    }
}
