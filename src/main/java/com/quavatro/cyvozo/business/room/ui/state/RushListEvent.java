package com.quavatro.cyvozo.business.room.ui.state;

/**
 * Posted on the EventBus when the user taps "climb the list" on the room's contribution list: the
 * list screen closes and the room opens its gift panel.
 */
public class RushListEvent {
}
