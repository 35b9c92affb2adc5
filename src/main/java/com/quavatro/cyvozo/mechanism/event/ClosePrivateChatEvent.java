package com.quavatro.cyvozo.mechanism.event;

/**
 * Closes the private chat dialog of a room.
 */
public class ClosePrivateChatEvent {
}
