package com.quavatro.cyvozo.common.widget.emoji.model;

import java.io.Serializable;

/**
 * One cell of the emoji panel: an emoji character sequence, or the backspace cell (isDelete).
 */
public class Emojicon implements Serializable {

    /** The backspace cell at the end of each page; it has no emoji. */
    public boolean isDelete;

    private String emoji;

    public Emojicon() {
    }

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /** Makes the emoji of one Unicode code point. */
    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
