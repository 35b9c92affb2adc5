/*
 * Span that, when clicked, passes its action string to UriRouter to open the matching route.
 */
package com.quavatro.cyvozo.business.groupchat.utils

import android.content.Context

import app.router.UriRouter

class RouterSpan(action: String) : ActionSpan(action) {
    override fun handleClick(context: Context, action: String) {
        UriRouter.route(context, action, "")
    }
}
