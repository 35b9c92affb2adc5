/*
 * Shows the friendship details dialog for the integer uid query parameter, tagged "msg_system".
 */
package com.quavatro.cyvozo.business.route.handler

import android.content.Context
import android.net.Uri

import app.router.UriHandler
import com.quavatro.cyvozo.business.imchat.dialog.UserFriendshipDetailsDialog

class UserFriendshipRouteHandler : UriHandler()
{
    companion object {}

    override fun handle(context: Context, uri: Uri, extra: Any?)
    {
        // A missing or non-numeric uid gives null, so no dialog opens.
        val uid = uri.getQueryParameter("uid")?.toIntOrNull()
        if (uid != null)
        {
            UserFriendshipDetailsDialog.Launcher.show(context, uid, "msg_system")
        }
    }
}
