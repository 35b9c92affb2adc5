package com.quavatro.cyvozo.mechanism.event;

/**
 * The room server ended the user's stay: type is USER_LOGOUT, SECRET_FORCE_OUT, SESSION_EXPIRE,
 * USER_BLACK_LIST or CANT_JOIN_ROOM; message is the server's text and countdown the seconds left
 * before a forced logout.
 */
public class SessionEvent {
    public String type;
    public String message;
    public long countdown;

    public SessionEvent(String type, String message) {
        this(type, message, 0);
    }

    public SessionEvent(String type, String message, long countdown) {
        this.type = type;
        this.message = message;
        this.countdown = countdown;
    }
}
