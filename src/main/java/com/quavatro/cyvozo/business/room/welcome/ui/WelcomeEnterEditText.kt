/*
 * Intercepts the context-menu paste so that pasted text arrives without tabs or newlines. It
 * rewrites the system clipboard's first item with the cleaned text, then hands control to the
 * default paste, which inserts whatever the clipboard now holds. The clipboard itself stays
 * changed after the paste.
 */
package com.quavatro.cyvozo.business.room.welcome.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import java.util.regex.Pattern

class WelcomeEnterEditText(context: Context, attrs: AttributeSet) : EditText(context, attrs) {

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste) {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val primaryClip = clipboard?.primaryClip
            // A missing or empty clip skips cleaning and pastes as usual.
            if ((primaryClip?.itemCount ?: 0) <= 0) return super.onTextContextMenuItem(id)
            val clipText = primaryClip?.getItemAt(0)?.coerceToText(context)
            if (clipText.isNullOrEmpty().not()) { // 剪贴板不为空
                // For example "a\tb\nc" becomes "abc"; carriage returns are kept.
                val cleanedText = removeTabsAndNewlines(clipText)
                clipboard?.setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        cleanedText
                    )
                )
            }

        }
        // The default paste reads the clipboard, so cleaning must finish before this call.
        return super.onTextContextMenuItem(id)
    }

    private fun removeTabsAndNewlines(input: CharSequence?): String {
        var text = ""
        // Null or empty input returns "".
        input?.let {
            if (it.isNotEmpty()) {
                val pattern: Pattern = Pattern.compile("[\t\n]")
                text = pattern.matcher(input).replaceAll("")

            }
        }
        return text
    }
}
