package com.quavatro.cyvozo.conn;

import com.quavatro.cyvozo.logger.AppLogger;
import com.wellara.conn.extend.send.SendCallback;
import com.wellara.conn.extend.send.SendExecutor;
import com.wellara.conn.extend.send.SendRequest;

import org.json.JSONObject;

/**
 * The room's message channel on the long connection: sends the join-room message (c.jr) and
 * stops the pending sends when the room is left.
 */
public class RoomChannel {
    private static final RoomChannel INSTANCE = new RoomChannel();

    private final SendExecutor sender = new SendExecutor();

    private RoomChannel() {
    }

    public static RoomChannel getInstance() {
        return INSTANCE;
    }

    /** Sends the join-room message with the given parameters. */
    public void enter(JSONObject params) {
        AppLogger.debug("SendEx", "进房消息, cmd: " + MessageCmd.JOIN_ROOM + ", data: " + params);
        SendRequest request = SendRequest.create(MessageCmd.JOIN_ROOM, params).callback(new SendCallback() {
            @Override
            public void onFail(int code, Throwable throwable) {
                AppLogger.warn("SendEx c.jr 进房消息发送失败, code: " + code + ", cause: " + throwable);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                AppLogger.info("SendEx c.jr 进房消息回执: %s", jsonObject);
            }
        }).build();
        sender.send(request);
    }

    /** Cancels the join message still waiting for its answer. */
    public void stop() {
        sender.cancel();
    }
}
