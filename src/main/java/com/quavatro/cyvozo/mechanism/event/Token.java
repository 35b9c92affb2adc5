package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted on the EventBus before leaving for another room; open room dialogs close on it.
 */
public class Token {
}
