/*
 * Route handler that logs the jump and opens the home screen through DMGT, ignoring the URI and
 * extra.
 */
package com.quavatro.cyvozo.business.route.handler

import android.content.Context
import android.net.Uri

import app.router.UriHandler
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.route.DMGT

class HomeRouteHandler : UriHandler()
{
    companion object {}

    override fun handle(context: Context, uri: Uri, extra: Any?)
    {
        AppLogger.log("alex:跳转首页")
        DMGT.openHomeFromRouter(context)
    }
}
