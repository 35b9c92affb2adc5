/*
 * Opens a private chat with the user named by the "user" query parameter. The route's msgtype is
 * first mapped to the chat page's type by parseMsgType. BlackManager.gotoChatRoom then gets the
 * Context, uid and mapped type.
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;

import app.router.UriHandler;

import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;

public class PrivateChatHandler extends UriHandler {

    @Override
    public void handle(final Context context, Uri uri, Object state) {
        AppLogger.info("kwt:进入跳转个人私信逻辑");

        readUri(uri, state);
        // The uid goes on to gotoChatRoom as parsed, without a check here.
        int uid = parseIntOrDefault(uri.getQueryParameter("user"));
        int msgtype = parseMsgType(uri.getQueryParameter("msgtype"));

        BlackManager.getInstance().gotoChatRoom(context, uid, msgtype);
    }

    /** 将路由中的消息类型（1 或 2）转换为聊天页使用的类型，默认 1 */
    public static int parseMsgType(String passmsgType) {
        if (StringUtils.isEmpty(passmsgType)) {
            return 1;
        } else {
            try {
                // Examples: "1" gives 1 and "2" gives 0. "3" matches neither branch and "abc"
                // throws and is swallowed, so both reach the final return 1.
                int x = Integer.parseInt(passmsgType);
                if (x == 1) {
                    return 1;
                } else if (x == 2) {
                    return 0;
                }
            } catch (Exception e) {
            }
        }
        return 1;
    }
}
