/*
 * Adds an EditText extension that registers a TextWatcher and forwards only onTextChanged to the
 * given lambda, leaving the before and after callbacks empty. Each call adds one more listener,
 * and none is removed.
 */
package com.quavatro.cyvozo.business.room.redpacket.send

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

inline fun EditText.watchText(crossinline body: (s: CharSequence?) -> Unit) {
    addTextChangedListener(object : TextWatcher {

        override fun afterTextChanged(editable: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            body(s)
        }

    })
}
