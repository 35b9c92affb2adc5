/*
 * Route handler that ignores the URI and extra and dispatches the fixed action 1 through
 * ActionManager.
 */
package com.quavatro.cyvozo.business.route.handler

import android.content.Context
import android.net.Uri

import app.router.UriHandler
import com.quavatro.cyvozo.mechanism.route.ActionManager

class ActionRouteHandler : UriHandler()
{
    companion object {}

    override fun handle(context: Context, uri: Uri, extra: Any?)
    {
        ActionManager.dispatchAction(1)
    }
}
