/*
 * Removes tabs and newlines from pasted text. Before a paste, it rewrites the clipboard's primary
 * clip with a cleaned plain-text copy of the first item, then lets the normal paste run. Other
 * menu actions fall through to the base behaviour. So does a paste when the clipboard, clip, first
 * item or its text is unavailable.
 */
package com.quavatro.cyvozo.business.room.welcome.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.util.regex.Matcher
import java.util.regex.Pattern

class ClipboardFilterEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste) {
            // 处理粘贴板的内容
            val clipboard: ClipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return super.onTextContextMenuItem(id)
            val clip = clipboard.primaryClip
                    ?: return super.onTextContextMenuItem(id)
            val count = clip.itemCount

            if (count <= 0) {
                return super.onTextContextMenuItem(id)
            }

            // coerceToText turns non-text clip items into text; a null result takes the normal
            // paste path.
            return (clip.getItemAt(0)?.coerceToText(context)
                    ?: return super.onTextContextMenuItem(id)).let {
                if (it.isNotEmpty()) {
                    // The system clipboard itself is overwritten, so the cleaned text stays there
                    // after pasting. For example, "a\tb\nc" becomes "abc".
                    clipboard.primaryClip = ClipData.newPlainText(null, sanitize(it))
                }
                super.onTextContextMenuItem(id)
            }
        }
        return super.onTextContextMenuItem(id)
    }

    private fun sanitize(source: CharSequence?): String {
        if (source.isNullOrEmpty()) {
            return ""
        }

        // 排除制表符和换行符
        val compile: Pattern = Pattern.compile("[\t\n]")
        val matcher: Matcher = compile.matcher(source)
        return matcher.replaceAll("")
    }
}
