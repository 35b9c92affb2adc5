/*
 * Opens a message screen chosen by the "tab" query value. When MainActivity is alive and tab is
 * "2", it opens the IM greet page with source "push". Otherwise it opens that main hall tab,
 * unless the user is in a room, in which case nothing opens.
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;

import app.router.UriHandler;

import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class MessageListHandler extends UriHandler {

    @Override
    public void handle(Context context, Uri uri, Object state) {
        AppLogger.info("kwt:进入跳转私信列表逻辑");
        String tab = uri.getQueryParameter("tab");
        if (MainActivity.isActivityAlive && "2".equals(tab)) {
            DMGT.openIMGreet(context, "push");
        } else {
            if (RoomManager.ins().isInRoom) {
                return;
            }
            // tab is passed as read, so it is null when the parameter is absent.
            DMGT.openMainHallTab(context, tab);
        }
    }
}
