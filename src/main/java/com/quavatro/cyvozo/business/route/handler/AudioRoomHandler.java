/*
 * Handles an audio-room route by reading the live id, user id, final page and sharer id from the
 * URI's query and entering that room through DMGT. The entry happens inside a StringCallDispatch
 * callback, which receives the room id and is given the live id and user id. readUri runs before
 * any parameter is read. The source and option values used in the callback come from UriHandler.
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.router.UriHandler;

import com.quavatro.cyvozo.business.room.util.StringCallDispatch;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class AudioRoomHandler extends UriHandler {
    @Override
    public void handle(final Context context, Uri uri, Object state) {
        AppLogger.info("kwt:进入跳转房间逻辑");
        readUri(uri, state);
        String liveId = uri.getQueryParameter("audioliveid");
        final int uid = parseIntOrDefault(uri.getQueryParameter("audiouser"));
        // Without an audioliveid nothing is dispatched, so a link lacking it does nothing.
        if (StringUtils.isEmpty(liveId)) {
            return;
        }

        String finalPage = uri.getQueryParameter("finalpage");
        int tmpUid = 0;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric share_uid, so a
        // missing or bad value leaves the sharer id at 0.
        try {
            tmpUid = Integer.parseInt(uri.getQueryParameter("share_uid"));
        } catch (NumberFormatException e) {
        }
        final boolean fromHome = "home".equalsIgnoreCase(finalPage);
        // This is a final copy so that the anonymous callback below can capture it.
        final int share_uid = tmpUid;

        StringCallDispatch.invokeIfNotEmpty(
                new StringCallDispatch.StringCallback() {
                    @Override
                    public void accept(String roomId) {
                        Bundle extras = new Bundle();
                        // The inherited option value travels to the room as the owner_id extra.
                        extras.putString("owner_id", option);
                        DMGT.enterRoomByLiveId(
                                context,
                                roomId,
                                FromRegistry.INSTANCE.getByValue(source),
                                share_uid,
                                extras);
                    }
                },
                liveId,
                uid);
    }
}
