package com.quavatro.cyvozo.conn;

import com.wellara.conn.core.uint.UInt16;

/**
 * Commands of the room messages the app sends over the user's long connection. The JSON body names the
 * request in detail (its "b" statistics carry the method, e.g. "c.jr", "c.lr", "c.ch").
 */
public final class MessageCmd {
    /** Enter a room ("c.jr"). */
    public static final UInt16 JOIN_ROOM = UInt16.of(2001);
    /** Leave a room ("c.lr"). */
    public static final UInt16 LEAVE_ROOM = UInt16.of(2002);
    /** Public chat message in a room ("c.ch"). */
    public static final UInt16 CHAT = UInt16.of(2003);
    /** A gift sent in a room ("c.g"). */
    public static final UInt16 SEND_GIFT = UInt16.of(2004);
    /** End of a continuous gift. */
    public static final UInt16 GIFT_CONTINUE_END = UInt16.of(2005);
    /** A follow announced in the room ("c.cf"). */
    public static final UInt16 FOLLOW = UInt16.of(2006);
    /** A share announced in the room ("c.sl"). */
    public static final UInt16 SHARE = UInt16.of(2007);
    /** An emoji shown on a seat ("c.bq"). */
    public static final UInt16 SEND_EMOJI = UInt16.of(2008);
    /** Remove a user from the room. */
    public static final UInt16 KICK_USER = UInt16.of(2009);
    /** Any other request that the body names. */
    public static final UInt16 GENERAL_REQUEST = UInt16.of(2010);
    /** Message to everyone in the room (keep-alive of links, love values…). */
    public static final UInt16 ROOM_MSG = UInt16.of(2011);
    public static final UInt16 ROOM_MESSAGE = ROOM_MSG;
    /** Mic-link (club) requests; the body names the command. */
    public static final UInt16 CLUB_LINK = UInt16.of(2012);

    private MessageCmd() {
    }
}
