/*
 * onTextChanged records whether the most recently inserted character was '@'. afterTextChanged
 * acts only when that flag is set and the text still ends with '@'. The picker's callback copies
 * the live Editable, appends the chosen name, and hands the result to the input view.
 */
package com.quavatro.cyvozo.business.groupchat

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.detail.GroupAtActivity
import com.quavatro.cyvozo.business.groupchat.view.GroupChatInputView
import com.quavatro.cyvozo.business.groupchat.view.ReplacementTextSpan

/**
 * Opens the member picker when the text ends with a typed "@", and appends the chosen name as
 * a mention span.
 */
internal class GroupAtWatcher(private val fragment: GroupChatFragment) : TextWatcher {
    /**
     * Set by onTextChanged and cleared before launching, so one typed '@' opens the picker only
     * once.
     */
    private var atTyped = false

    override fun afterTextChanged(s: Editable?) {
        if (atTyped && s != null && s.endsWith("@", true)) {
            atTyped = false
            fragment.hideKeyboard()
            GroupAtActivity.launch(
                fragment.requireActivity(),
                fragment.viewModel.groupId
            ) { gid, name ->
                fragment.findCachedViewById<GroupChatInputView>(R.id.inputView)?.postDelayed({
                    fragment.showKeyboard()
                }, 200)
                // Read when the picker returns, so this is the Editable's length at that moment,
                // not when the '@' was typed.
                val selectionEnd = s.length
                val spanString = "$name "
                SpannableStringBuilder(s).append(spanString)
                    .apply {
                        // The span starts one character before the old end so that it covers the
                        // typed '@'. Example: "hi @" (length 4) and name "Bo" give "Bo " and a
                        // span of 3..7 over "@Bo ".
                        setSpan(
                            ReplacementTextSpan("@$spanString", gid, 0xFFFF6793.toInt()),
                            selectionEnd - 1,
                            selectionEnd + spanString.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }.also {
                        fragment.findCachedViewById<GroupChatInputView>(R.id.inputView)!!
                            .setEditText(
                                it
                            )
                    }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only the last character of the inserted range is checked. Deletions (count 0) clear the
        // flag. An '@' inserted before other text sets the flag, but it then fails the endsWith
        // check.
        atTyped = s != null && count > 0 && s[start + count - 1] == '@'
    }
}
