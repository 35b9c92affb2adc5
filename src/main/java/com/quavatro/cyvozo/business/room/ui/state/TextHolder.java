package com.quavatro.cyvozo.business.room.ui.state;

/**
 * A simple wrapper for our String
 */
public class TextHolder {

    /**
     * Stored exactly as passed to the constructor, null included.
     */
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
