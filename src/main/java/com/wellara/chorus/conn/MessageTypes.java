package com.wellara.chorus.conn;

import com.wellara.conn.core.uint.UInt16;

/**
 * Commands the KTV room sends on the long connection.
 */
public final class MessageTypes {
    /**
     * Enter a room: {"liveid", "from"}.
     */
    public static final UInt16 ENTER_ROOM = UInt16.of(1001);
    /**
     * Leave a room: {"liveid"}.
     */
    public static final UInt16 LEAVE_ROOM = UInt16.of(1002);
    /**
     * Public chat: {"liveid", "userid", "c" (the text)}.
     */
    public static final UInt16 ROOM_CHAT = UInt16.of(1003);
    /**
     * A sent gift's effect: {"liveid", "userid", "id", "type", "to_uid"}.
     */
    public static final UInt16 GIFT_EFFECT = UInt16.of(1004);

    private MessageTypes() {
    }
}
