/*
 * Clickable link span whose click handler does nothing, so only the shared ActionSpan behavior
 * applies.
 */
package com.quavatro.cyvozo.business.groupchat.utils

import android.content.Context

class LinkSpan(action: String) : ActionSpan(action) {
    override fun handleClick(context: Context, action: String) {

    }
}
