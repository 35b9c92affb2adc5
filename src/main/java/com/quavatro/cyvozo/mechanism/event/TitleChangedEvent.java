package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted after the room's title was saved.
 */
public class TitleChangedEvent {
    public String title;

    public TitleChangedEvent(String title) {
        this.title = title;
    }
}
