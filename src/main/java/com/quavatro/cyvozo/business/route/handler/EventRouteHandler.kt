/*
 * Route handler that ignores the URI and extra and posts a RequestOptions built with 1 to the
 * default EventBus.
 */
package com.quavatro.cyvozo.business.route.handler

import android.content.Context
import android.net.Uri

import app.router.UriHandler
import de.greenrobot.event.EventBus
import com.quavatro.cyvozo.mechanism.event.RequestOptions

class EventRouteHandler : UriHandler()
{
    companion object {}

    override fun handle(context: Context, uri: Uri, extra: Any?)
    {
        EventBus.getDefault().post(RequestOptions(1))
    }
}
