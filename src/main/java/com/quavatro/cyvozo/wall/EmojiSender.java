/*
 * Builds a JSON message for a chosen emoji and sends it through the room connection as a
 * send-emoji command. One shared instance is created eagerly and reached through getInstance. If
 * any put throws, the error is printed and the partly filled object is still sent.
 */
package com.quavatro.cyvozo.wall;

import com.quavatro.cyvozo.business.room.conn.RoomConnectionManager;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.conn.MessageCmd;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.req.EmojiResourceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiSender {

    private static EmojiSender instance = new EmojiSender();

    private EmojiSender() {
    }

    public static EmojiSender getInstance() {
        return instance;
    }

    public void send(EmojiResourceModel model) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("b", UserViewUtils.buildStatJson("","c.bq"));
            jo.put("id", model.id);
            jo.put("type", (model.type));
            jo.put("to_uid", UserManager.getInstance().getUid());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RoomConnectionManager.sendInRoom(MessageCmd.SEND_EMOJI, jo);
    }
}
