package com.wellara.chorus.conn.message;

import android.util.Log;

import com.wellara.chorus.manager.RoomManager;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.extend.send.SendCallback;
import com.wellara.conn.extend.send.SendExecutor;
import com.wellara.conn.extend.send.SendRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends room messages on the user's access connection. Each message gets the current room's
 * "liveid" when it has none; answers are only logged.
 */
public final class MessageSender {
    private static final String TAG = "MessageSender";
    private static SendExecutor executor = new SendExecutor();

    private MessageSender() {
    }

    public static synchronized void send(UInt16 cmd, JSONObject body) {
        JSONObject message = body != null ? body : new JSONObject();
        String roomId = RoomManager.RoomStateSnapshot.getInstance().roomId;
        try {
            if (!message.has("liveid") && roomId != null) {
                message.put("liveid", roomId);
            }
        } catch (JSONException e) {
            // constant key
        }
        executor.send(SendRequest.create(cmd, message).callback(new SendCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "cmd " + cmd + " answered " + response);
            }

            @Override
            public void onFail(int code, Throwable error) {
                Log.w(TAG, "cmd " + cmd + " failed " + code + " " + error);
            }
        }).build());
    }

    /**
     * Drops the callbacks of messages not answered yet (the room closed).
     */
    public static synchronized void release() {
        executor.cancel();
        executor = new SendExecutor();
    }
}
