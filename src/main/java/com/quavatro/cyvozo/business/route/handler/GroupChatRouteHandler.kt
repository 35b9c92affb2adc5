/*
 * Opens GroupChatActivity for the groupid query parameter.
 */
package com.quavatro.cyvozo.business.route.handler

import android.content.Context
import android.net.Uri

import app.router.UriHandler
import com.quavatro.cyvozo.business.groupchat.GroupChatActivity

class GroupChatRouteHandler : UriHandler()
{
    override fun handle(context: Context, uri: Uri, extra: Any?)
    {
        // A missing or non-integer groupid, such as "abc", yields null, and the route does
        // nothing.
        val id = uri.getQueryParameter("groupid")?.toIntOrNull()
        if (id != null) GroupChatActivity.start(context, id)
    }

    companion object
}
