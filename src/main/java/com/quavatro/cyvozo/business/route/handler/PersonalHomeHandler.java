/*
 * Opens the profile of the user named by the "user" query parameter, with "web" as the source.
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;

import app.router.UriHandler;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class PersonalHomeHandler extends UriHandler {
    @Override
    public void handle(final Context context, Uri uri, Object state) {
        AppLogger.info("kwt:进入跳转个人主页逻辑");
        readUri(uri, state);
        int user_id = parseIntOrDefault(uri.getQueryParameter("user"));
        // A value of -1 from parseIntOrDefault skips navigation, so no profile opens.
        if (user_id != -1) {
            DMGT.openUserProfileFrom(context, user_id, "web");
        }
    }
}
