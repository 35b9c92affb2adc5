package com.quavatro.cyvozo.business.room.ui.event;

/**
 * Posted on the EventBus to open the gift panel of the audio room; the room fragment subscribes.
 */
public class OpenGiftPanelEvent {
}
