/*
 * Opens the PK privilege dialog for the liveid and pkid query parameters, passing the fixed tag
 * "msg".
 */
package com.quavatro.cyvozo.business.route.handler

import android.content.Context
import android.net.Uri

import app.router.UriHandler
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkMVPPrivilegeDialog

class PkPrivilegeRouteHandler : UriHandler()
{
    companion object {}

    override fun handle(context: Context, url: Uri, `object`: Any?)
    {
        // If either parameter is missing, the route ends silently. The values are passed on as
        // strings without parsing.
        val liveId = url.getQueryParameter("liveid")?.toString() ?: return

        val pkId = url.getQueryParameter("pkid")?.toString() ?: return

        AudioRoomPkMVPPrivilegeDialog.show(
            context,
            liveId,
            pkId,
            "msg"
        )
    }
}
