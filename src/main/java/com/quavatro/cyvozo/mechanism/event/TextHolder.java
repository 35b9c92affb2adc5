package com.quavatro.cyvozo.mechanism.event;

/**
 * A text posted on the EventBus for the room screen to show.
 */
public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
