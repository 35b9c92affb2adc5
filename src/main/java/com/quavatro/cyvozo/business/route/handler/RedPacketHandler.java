/*
 * Shows the detail of the red packet named by the "packetid" query parameter, with "msg" as the
 * source and an empty third argument; a missing packetid is passed on as null.
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;

import app.router.UriHandler;

import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager;

public class RedPacketHandler extends UriHandler {

    /**
     * Route name under which RouterRegistry registers this handler.
     */
    public static String REDPACKET_ROUTE = "redpacketdetail";

    @Override
    public void handle(Context context, Uri uri, Object state) {
        String packetId = uri.getQueryParameter("packetid");
        RedPacketManager.INSTANCE.showRedPacketDetail(context, packetId, "", "msg");
    }
}
